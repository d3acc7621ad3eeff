package acore;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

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
import acore.widget.DownRefreshList;
import acore.widget.GridViewWithHeaderAndFooter;
import amodule.activity.DishDetail;
import amodule.activity.HotDish;
import amodule.activity.UserFavor;
import amodule.activity.WebActivity;
import amodule.activity.main.Main;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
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
        StubServer.start();
    }

    /** The footer's text view of a list set up by LoadManager.setLoading (the last cell holding it). */
    private static TextView more(AbsListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int p = adapter.getCount() - 1; ; p--) {
            View text = adapter.getView(p, null, list).findViewById(R.id.load_more_text);
            if (text != null) {
                return (TextView) text;
            }
        }
    }

    /** Rows of a list that are not ad rows. */
    private static int dishRows(ListAdapter rows) {
        int n = 0;
        for (int i = 0; i < rows.getCount(); i++) {
            n += ((java.util.Map<?, ?>) rows.getItem(i)).containsKey("isAd") ? 0 : 1;
        }
        return n;
    }

    /** Favourites: title bar, rows with images, footer "more" and "no more" after a short page, pull-down reload. */
    @Test
    public void favouritesTitleBarPagingAndPullDown() {
        UserFavHistorySqlite db = new UserFavHistorySqlite(app, UserFavHistorySqlite.TABLE_FAV_DISH, 1);
        for (int i = 1; i <= 15; i++) {
            UserFavHistoryData dish = new UserFavHistoryData();
            dish.setDsCode("" + (1000 + i));
            dish.setDsName("菜" + i);
            dish.setDsImg("http://img.cookbook.example/dish/fav" + i + ".jpg");
            dish.setDsFav("2");
            db.insert(dish);
        }
        AppDriver driver = new AppDriver();
        UserFavor page = driver.launch(UserFavor.class, new Intent().putExtra("isFav", true));
        assertEquals("我的收藏", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertTrue(page.findViewById(R.id.righ_tv).isShown());
        assertFalse(page.loadManager.isProgressBarShowing());

        DownRefreshList list = page.findViewById(R.id.user_dish_list);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(10, dishRows(rows));
        assertEquals("点击加载更多", more(list).getText().toString());
        View first = rows.getView(0, null, list);
        assertEquals("菜15", ((TextView) first.findViewById(R.id.user_dish_item_name)).getText().toString());
        ImageView favIcon = first.findViewById(R.id.user_dish_item_fav);
        assertEquals(0x7f0600b7, shadowOf(favIcon.getDrawable()).getCreatedFromResId());
        assertTrue(StubServer.requests().contains("GET http://img.cookbook.example/dish/fav15.jpg"));

        ((View) more(list).getParent()).performClick();
        AppDriver.settle();
        assertEquals(15, dishRows(rows));
        assertEquals("没有更多了", more(list).getText().toString());
        assertEquals(2, page.currentPage);

        // Pull down from the top past the header's height, release: page 1 again.
        int pull = 2 * page.getResources().getDimensionPixelSize(R.dimen.acore_refresh_height) + 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + i * pull / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 10 + 2 * pull, 0));
        assertEquals(DownRefreshList.STATE_REFRESHING, list.getRefreshState());
        AppDriver.settle();
        assertEquals(DownRefreshList.STATE_DONE, list.getRefreshState());
        assertEquals(10, dishRows(rows));
        assertEquals(1, page.currentPage);
        assertEquals("点击加载更多", more(list).getText().toString());

        page.findViewById(R.id.back_layout).performClick();
        assertTrue(page.isFinishing());
    }

    /** Hot dishes: the progress bar shows while the first page loads and hides after; the footer's page rules. */
    @Test
    public void progressAndMoreButtonRules() {
        ActivityController<HotDish> controller = Robolectric.buildActivity(HotDish.class).create();
        HotDish page = controller.get();
        assertTrue(page.loadManager.isProgressBarShowing());
        controller.start().resume().visible();
        AppDriver.settle();
        assertFalse(page.loadManager.isProgressBarShowing());
        assertEquals(10, ((GridViewWithHeaderAndFooter) page.findViewById(R.id.gridview)).getWrappedAdapter().getCount());
        assertEquals(LoadManager.MORE_CAN_LOAD, page.loadManager.getMoreState());

        // the page to keep after a full, a short and a failed page; a start and an empty answer on a blank list
        LoadManager load = page.loadManager;
        assertEquals(3, load.changeMoreBtn(50, 10, 10, 3, false));
        assertEquals(LoadManager.MORE_CAN_LOAD, load.getMoreState());
        assertEquals(3, load.changeMoreBtn(50, 10, 4, 3, false));
        assertEquals(LoadManager.MORE_NO_MORE, load.getMoreState());
        assertEquals(2, load.changeMoreBtn(10, 10, 0, 3, false));
        assertEquals(LoadManager.MORE_FAIL, load.getMoreState());
        assertEquals(1, load.changeMoreBtn(50, -1, -1, 1, true));
        assertTrue(load.isProgressBarShowing());
        assertEquals(1, load.changeMoreBtn(50, 10, 0, 1, true));
        assertEquals(LoadManager.MORE_HIDE, load.getMoreState());
        assertFalse(load.isProgressBarShowing());
    }

    /** Once the user agreed the app starts Umeng, whose page statistics then see each screen's resume. */
    @Test
    public void pageResumesReachUmeng() {
        app.getSharedPreferences("privacy_info", 0).edit().putBoolean("isAgreed", true).commit();
        XHApplication.in().initDataNeedCheck();
        new AppDriver().launch(UserFavor.class, null);
        assertEquals("UserFavor_2", PageNameMonitor.getInstance().getCurrenPageName());
    }

    /** Share: ACTION_SEND with title, text and link, the app icon attached; to the platform's app when installed, else a chooser. */
    @Test
    public void shareThroughActionSend() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareTools.getBarShare(activity).showSharePlatform("菜谱", "好用", ShareTools.SHARE_IMAGE, "", "http://x.example/d",
                ShareTools.WEIXIN, "", "");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("菜谱", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("好用\nhttp://x.example/d", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("android.resource://"));

        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(qq, filter);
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
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://appweb.cookbook.example/a?b=1", web.getStringExtra(WebActivity.KEY_URL));

        AppCommon.openUrl(activity, "DishDetail.app?code=1002&name=%E5%AE%AB%E4%BF%9D+%E9%B8%A1%E4%B8%81");
        Intent dish = shadowOf(app).getNextStartedActivity();
        assertEquals(DishDetail.class.getName(), dish.getComponent().getClassName());
        assertEquals("1002", dish.getStringExtra("code"));
        assertEquals("宫保 鸡丁", dish.getStringExtra("name"));

        AppCommon.openUrl(activity, "Main.app");
        assertEquals(Main.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        AppCommon.openUrl(activity, "NoSuchPage.app?code=1");
        AppCommon.openUrl(activity, "DishDetail?code=1");
        AppCommon.openUrl(activity, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
