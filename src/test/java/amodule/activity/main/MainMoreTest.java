/*
 * Robolectric tests of Main's More tab and the Feedback screen, run against StubServer. moreItems
 * opens the tab and checks two item icons by resource name. It then taps each entry and reads the
 * intent that entry starts from Robolectric's queue of started activities. target() names such an
 * intent by its component class or, when it has none, by its data URI. feedback checks that a
 * blank message is refused with a toast and nothing is sent, and that a real message is added to
 * the conversation and clears the field.
 */
package amodule.activity.main;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import acore.tools.StringManager;
import amodule.activity.UserFavor;
import amodule.activity.WebActivity;
import plug.feedback.activity.Feedback;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainMoreTest {
    @BeforeClass public static void server() { StubServer.start(); }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Taps the More item and returns the intent it starts. */
    private Intent open(AppDriver d, String item) {
        // The item label is passed to both assertions, so a failure names the entry.
        // getNextStartedActivity takes the intent off the queue, so each call sees the intent of
        // its own tap.
        assertTrue(item, d.tap(item));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertTrue(item, next != null);
        return next;
    }

    private static String target(Intent i) {
        // Explicit intents name a class; a view intent, such as the store link, carries only a
        // data URI.
        return i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
    }

    @Test public void moreItems() {
        AppDriver d = new AppDriver();
        Main main = d.launch(Main.class, null);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick(); // the 更多 tab
        AppDriver.settle();
        for (String[] item : new String[][]{{"陛下，赏个好评吧", "i_more_praise"}, {"推荐给好友", "i_more_recommend"}}) {
            ImageView icon = (ImageView) AppDriver.find(item[0]).findViewById(R.id.more_item_icon);
            // getResourceEntryName turns the id the icon's drawable was created from into its
            // resource name for comparison.
            assertEquals(item[1], app.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        Intent i = open(d, "我的收藏");
        assertEquals(UserFavor.class.getName(), target(i));
        assertTrue(i.getBooleanExtra("isFav", false));
        i = open(d, "浏览记录");
        assertEquals(UserFavor.class.getName(), target(i));
        assertFalse(i.getBooleanExtra("isFav", true));
        // The rating entry opens this package's store page through a market URI.
        assertEquals("market://details?id=" + app.getPackageName(), target(open(d, "陛下，赏个好评吧")));
        // Sharing opens a list of targets; picking one must make the shared text end with the
        // app's download page URL.
        assertTrue(d.tap("推荐给好友"));
        assertTrue(d.tap("微信好友"));
        assertTrue(AppDriver.shared().endsWith(StringManager.downloadPageUrl));
        assertEquals(Feedback.class.getName(), target(open(d, "联系我们")));
        for (String[] page : new String[][]{{"隐私政策", "http://appweb.example/vip/userPrivacy?isHasHead=2&appName=家常菜"},
                {"用户协议", "file:///android_asset/user_agreement.html"},
                {"精品推荐", "https://appweb.cookbook.example/Activity/duliRecAnd"}}) {
            // Each web entry must open WebActivity with the entry's label as its title and the
            // listed URL.
            i = open(d, page[0]);
            assertEquals(WebActivity.class.getName(), target(i));
            assertEquals(page[0], i.getStringExtra(WebActivity.KEY_TITLE));
            assertEquals(page[1], i.getStringExtra(WebActivity.KEY_URL));
        }
    }

    @Test public void feedback() {
        AppDriver d = new AppDriver();
        Feedback f = d.launch(Feedback.class, null);
        ListView list = (ListView) f.findViewById(R.id.feedback_list);
        // Records the conversation length and the number of messages the server has received, so
        // the checks below can compare against both.
        int before = list.getCount(), sent = StubServer.feedback().size();
        assertTrue(before > 0);
        EditText edit = (EditText) f.findViewById(R.id.feedback_edit);
        // Spaces alone count as empty: a toast asks for content and nothing reaches the server.
        edit.setText("  ");
        d.tap("发送");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, StubServer.feedback().size());
        edit.setText("菜谱能按口味筛选吗");
        d.tap("发送");
        // The sent message is appended at index before, marked as from the user, and the field is
        // emptied.
        assertEquals(before + 1, list.getCount());
        java.util.Map<?, ?> last = (java.util.Map<?, ?>) list.getItemAtPosition(before);
        assertEquals("我", last.get("who"));
        assertEquals("菜谱能按口味筛选吗", last.get("content"));
        assertEquals("", edit.getText().toString());
    }
}
