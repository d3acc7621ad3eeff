/*
 * Robolectric tests of app-wide behaviour against a stub server started once per class. They cover
 * the paged list loader on the hot dish screen, page statistics after privacy consent, sharing
 * through ACTION_SEND intents, and opening URLs as app screens. Screens are driven through
 * ActivityController or AppDriver, and started activities are read back from the shadow
 * application.
 */
package acore;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;
import com.umeng.analytics.vshelper.PageNameMonitor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import acore.Logic.AppCommon;
import acore.Logic.load.LoadManager;
import acore.override.XHApplication;
import acore.widget.GridViewWithHeaderAndFooter;
import amodule.activity.DishDetail;
import amodule.activity.HotDish;
import amodule.activity.UserFavor;
import amodule.activity.WebActivity;
import amodule.activity.main.Main;
import stubserver.StubServer;
import third.share.ShareTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        // Runs once, before any screen is created, so the loads the screens start have a server to
        // answer them.
        StubServer.start();
    }

    /** Hot dishes: the progress bar shows while the first page loads and hides after; the footer's page rules. */
    @Test
    public void progressAndMoreButtonRules() {
        ActivityController<HotDish> controller = Robolectric.buildActivity(HotDish.class).create();
        HotDish page = controller.get();
        // Checked right after create, before start and resume, while the first page request is
        // still pending.
        assertTrue(page.loadManager.isProgressBarShowing());
        controller.start().resume().visible();
        // Lets pending work finish so the first page's 10 items reach the grid.
        AppDriver.settle();
        assertFalse(page.loadManager.isProgressBarShowing());
        assertEquals(10, ((GridViewWithHeaderAndFooter) page.findViewById(R.id.gridview)).getWrappedAdapter().getCount());
        assertEquals(LoadManager.MORE_CAN_LOAD, page.loadManager.getMoreState());

        // the page to keep after a full, a short and a failed page; a start and an empty answer on a blank list
        LoadManager load = page.loadManager;
        // The expected values come straight from the assertions: a full page of 10 keeps page 3
        // loadable, 4 items keep page 3 but end the list, and 0 items on page 3 fall back to page
        // 2 with the fail state.
        assertEquals(3, load.changeMoreBtn(50, 10, 10, 3, false));
        assertEquals(LoadManager.MORE_CAN_LOAD, load.getMoreState());
        assertEquals(3, load.changeMoreBtn(50, 10, 4, 3, false));
        assertEquals(LoadManager.MORE_NO_MORE, load.getMoreState());
        assertEquals(2, load.changeMoreBtn(10, 10, 0, 3, false));
        assertEquals(LoadManager.MORE_FAIL, load.getMoreState());
        // With the last flag true, -1 counts at page 1 keep the progress bar showing, and 0 items
        // at page 1 hide both the footer and the progress bar.
        assertEquals(1, load.changeMoreBtn(50, -1, -1, 1, true));
        assertTrue(load.isProgressBarShowing());
        assertEquals(1, load.changeMoreBtn(50, 10, 0, 1, true));
        assertEquals(LoadManager.MORE_HIDE, load.getMoreState());
        assertFalse(load.isProgressBarShowing());
    }

    /** Once the user agreed the app starts Umeng, whose page statistics then see each screen's resume. */
    @Test
    public void pageResumesReachUmeng() {
        // Consent is written first so that initDataNeedCheck runs with it already stored.
        app.getSharedPreferences("privacy_info", 0).edit().putBoolean("isAgreed", true).commit();
        XHApplication.in().initDataNeedCheck();
        new AppDriver().launch(UserFavor.class, null);
        assertEquals("UserFavor_2", PageNameMonitor.getInstance().getCurrenPageName());
    }

    /** Share: ACTION_SEND with title, text and link, the app icon attached; to the platform's app when installed, else a chooser. */
    @Test
    public void shareThroughActionSend() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No app handling the share is registered yet, so the send intent arrives wrapped in a
        // chooser.
        ShareTools.getBarShare(activity).showSharePlatform("菜谱", "好用", ShareTools.SHARE_IMAGE, "", "http://x.example/d",
                ShareTools.WEIXIN, "", "");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("菜谱", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好用\nhttp://x.example/d", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        // The attached stream must be an android.resource URI pointing into the app's own
        // resources.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("android.resource://"));

        // Registers a fake installed activity that accepts text/plain sends, which turns the next
        // share from a chooser into a direct intent to that component.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
        // With no image or link, the intent carries only the text and is typed text/plain.
        ShareTools.getBarShare(activity).showSharePlatform("菜谱", "好用", "", "", "", ShareTools.QQ, "", "");
        send = shadowOf(app).getNextStartedActivity();
        assertEquals(qq, send.getComponent());
        assertEquals("好用", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());
    }

    /** openUrl: http(s) in WebActivity, in-app links by class name (two packages) with decoded extras, else nothing. */
    @Test
    public void openUrlForms() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCommon.openUrl(activity, "https://appweb.cookbook.example/a?b=1");
        Intent web = AppDriver.started(WebActivity.class);
        assertEquals("https://appweb.cookbook.example/a?b=1", web.getStringExtra(WebActivity.KEY_URL));

        // The query is percent-decoded with + read as a space, so the name becomes two words
        // separated by a space.
        AppCommon.openUrl(activity, "DishDetail.app?code=1002&name=%E5%AE%AB%E4%BF%9D+%E9%B8%A1%E4%B8%81");
        Intent dish = AppDriver.started(DishDetail.class);
        assertEquals("1002", dish.getStringExtra("code"));
        assertEquals("宫保 鸡丁", dish.getStringExtra("name"));

        AppCommon.openUrl(activity, "Main.app");
        AppDriver.started(Main.class);

        // An unknown class, a name without the .app suffix and an empty string must each start
        // nothing, which the single null check at the end confirms.
        AppCommon.openUrl(activity, "NoSuchPage.app?code=1");
        AppCommon.openUrl(activity, "DishDetail?code=1");
        AppCommon.openUrl(activity, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
