/*
 * Robolectric tests of Main, the tab host, and of its home and categories tabs. Before each test
 * the privacy consent flag is written and Main is launched fresh, so tab() returns whichever
 * activity the host is showing. Tests tap by visible text through AppDriver and check the intents
 * those taps start with started(). They use reflection to reach HomeHeadManager's private timer
 * and handler, so they can stop or step its banner auto-scroll. The back-button tests depend on
 * real time: a second press exits only while the first press's timer is still running.
 */
package amodule.activity.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import amodule.activity.AllClassisfy;
import amodule.activity.CaiDanDish;
import amodule.activity.DishDetail;
import amodule.activity.HomeSearch;
import amodule.activity.HotDish;
import amodule.activity.TimeDish;
import amodule.activity.UserFavor;
import amodule.activity.WeekDish;
import amodule.view.HomeHeadManager;
import config.Config;

import static com.garretix.homecoke.testing.AppDriver.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/** Main's tabs, the home tab and the categories tab. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    private AppDriver app;
    private Main main;

    @BeforeClass
    public static void server() {
        stubserver.StubServer.start();
    }

    /** Main as Welcome leaves it: consent given, home tab shown. */
    @Before
    public void openMain() {
        // The consent flag is stored with commit, which writes synchronously, so Main finds
        // consent already given when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_info", 0).edit().putBoolean("isAgreed", true).commit();
        app = new AppDriver();
        main = app.launch(Main.class, null);
    }

    private Activity tab() {
        // Main hosts its tabs through a LocalActivityManager, whose current activity is the tab on
        // screen.
        return main.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void tabsSwitchAndFavorGoLookLandsOnHome() {
        assertTrue(tab() instanceof MainHomePageNew);
        app.tap("分类");
        assertTrue(tab() instanceof MainPerfectClassify);
        app.tap("更多");
        assertTrue(tab() instanceof MainMore);

        // A class that is not one of the tabs is started as a separate activity, and the tab on
        // screen stays unchanged.
        main.setCurrentTabByClass(AllClassisfy.class);
        started(AllClassisfy.class); // a class that is no tab is started
        assertTrue(tab() instanceof MainMore);

        // From the favourites screen, 去看看 must bring back Main on its home tab with the first tab
        // button selected.
        app.tap("我的收藏");
        app.follow(UserFavor.class, 5000);
        app.tap("去看看");
        app.follow(Main.class, 5000);
        assertTrue(tab() instanceof MainHomePageNew);
        assertTrue(((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(0).isSelected());
    }

    @Test
    public void backTwiceWithinTimerExits() throws Exception {
        // The first press only shows a toast. After 2300 ms of real sleep the timer has run out,
        // so the second press shows the toast again instead of exiting, and the third press, made
        // at once, finishes Main.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        Thread.sleep(2300);
        main.onBackPressed();
        assertEquals("timer ran out: asks again", 2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeHeaderMenusSearchAndGoTop() {
        MainHomePageNew home = (MainHomePageNew) tab();
        // the banner of the meal of this time of day is shown and opens TimeDish at that meal
        LocalTime now = LocalTime.now();
        int hour = now.getHour();
        // the bounds are exclusive: at 10:00 and 14:00 sharp the first banner stays
        int meal = hour >= 22 || hour < 10 || now.getMinute() == 0 && (hour == 10 || hour == 14) ? 0 : hour < 14 ? 1 : 2;
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Taking the current item modulo 3 maps it to one of the three meals, which lets the pager
        // use more than three positions.
        assertEquals(meal, pager.getCurrentItem() % 3);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset, so
            // only that page's image is clicked.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).findViewById(R.id.img_icon).performClick();
            }
        }
        assertEquals(meal, started(TimeDish.class).getIntExtra("index", -1));
        app.tap("本周流行菜谱");
        started(WeekDish.class);
        app.tap("热门排行榜");
        started(HotDish.class);
        app.tap("川菜");
        assertEquals("川菜", started(HomeSearch.class).getStringExtra("searchText"));
        app.tap("搜索菜谱、食材");
        // The search box opens HomeSearch without a word.
        assertNull(started(HomeSearch.class).getStringExtra("searchText"));

        // menus with their counts; the go-top button shows from the second row on
        ListView list = home.findViewById(R.id.home_listview);
        View goTop = home.findViewById(R.id.home_gotop);
        // Selection 1 keeps the button hidden and selection 2 shows it, which pins the threshold
        // to the second row.
        list.setSelection(1);
        AppDriver.settle();
        assertEquals(View.GONE, goTop.getVisibility());
        list.setSelection(2);
        AppDriver.settle();
        assertEquals(View.VISIBLE, goTop.getVisibility());
        // The screen dump is expected to contain the menu's dish count between hash marks.
        app.printScreen("menus");
        assertTrue(app.printed.contains("#6道菜谱#"));
        assertTrue(app.tap("十分钟快手菜"));
        assertEquals("102", started(CaiDanDish.class).getStringExtra("code"));
        goTop.performClick();
        AppDriver.settle();
        assertEquals(View.GONE, goTop.getVisibility());
        assertEquals(0, list.getFirstVisiblePosition());

        // On the home tab, this 更多 leads to the categories tab.
        app.tap("更多");
        assertTrue(tab() instanceof MainPerfectClassify);
    }

    @Test
    public void categoriesGridPanelAndClosingOrder() {
        app.tap("分类");
        MainPerfectClassify classify = (MainPerfectClassify) tab();
        GridLayoutManager grid = (GridLayoutManager) ((RecyclerView) classify.findViewById(R.id.recyclerView)).getLayoutManager();
        // The span lookup gives header positions all 4 columns and category items one column each.
        assertEquals("a header spans the row", 4, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        app.tap("#家常菜");
        assertEquals("家常菜", started(HomeSearch.class).getStringExtra("searchText"));
        app.tap("全部分类");
        started(AllClassisfy.class);

        // The panel closes in four ways: choosing an entry, the close button, a tap on its
        // background, and back. Back with the panel open closes it without the exit toast, so
        // exiting then needs two more presses.
        View panel = classify.findViewById(R.id.bottom_bg);
        app.tap("#川菜");
        assertEquals(View.VISIBLE, panel.getVisibility());
        app.tap("麻婆豆腐");
        assertEquals("麻婆豆腐", started(HomeSearch.class).getStringExtra("searchText"));
        assertEquals(View.GONE, panel.getVisibility());
        app.tap("#川菜");
        app.tap("关闭");
        assertEquals(View.GONE, panel.getVisibility());
        app.tap("#川菜");
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        app.tap("#川菜");
        main.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** The categories' lists change on the UI thread only, as their loaders hand them over. */
    @Test
    public void categoriesListsChangeOnTheUiThread() {
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(1).performClick();
        MainPerfectClassify classify = (MainPerfectClassify) tab();
        RecyclerView.Adapter<?> grid = ((RecyclerView) classify.findViewById(R.id.recyclerView)).getAdapter();
        AppDriver.sleep(500); // the loader is done, its list not handed over yet
        // The adapter is still empty after a real-time wait; only once the app has settled does it
        // hold the loaded items.
        assertEquals(0, grid.getItemCount());
        AppDriver.settle();
        assertTrue(grid.getItemCount() > 0);

        app.tap("#川菜");
        RecyclerView.Adapter<?> panel = ((RecyclerView) classify.findViewById(R.id.recyclerView2)).getAdapter();
        // The panel holds one leading row plus 川菜's 4 entries. After a switch to 烘焙 the count
        // stays 1 + 4 until the app settles, then becomes 1 + 3.
        assertEquals(1 + 4, panel.getItemCount());
        AppDriver.find("#烘焙").performClick();
        AppDriver.sleep(300);
        assertEquals(1 + 4, panel.getItemCount());
        AppDriver.settle();
        assertEquals(1 + 3, panel.getItemCount());
    }

    @Test
    public void olderHomeHeadShowsItemsAndTabs() throws Exception {
        Activity home = tab();
        // The older header is built by hand with six recommended dishes and attached to the home
        // list.
        ArrayList<Map<String, String>> items = Config.getConfig().getDishRec(home, 6);
        HomeHeadManager head = new HomeHeadManager(home);
        View view = head.getHeadView();
        head.setData(items, Config.getConfig().getCategoryHot(home));
        // The timer is private, so reflection is needed to cancel it.
        Field timer = HomeHeadManager.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // no auto-scroll: its real-time timer would page on into later tests
        ((Timer) timer.get(head)).cancel();
        ListView list = home.findViewById(R.id.home_listview);
        list.addHeaderView(view);
        list.setSelection(1);
        AppDriver.settle();

        View recommend = view.findViewById(R.id.home_listview_head_recomend_name);
        assertEquals("今日推荐：" + items.get(0).get("name"), AppDriver.text(recommend));
        ViewPager pager = view.findViewById(R.id.home_listview_head_viewpager);
        pager.setCurrentItem(2, false); // a swipe
        AppDriver.settle();
        assertEquals("今日推荐：" + items.get(2).get("name"), AppDriver.text(recommend));
        // The shown page is again the child whose left edge equals the scroll offset; clicking it
        // must open that dish's code.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                pager.getChildAt(i).performClick();
            }
        }
        assertEquals(items.get(2).get("code"), started(DishDetail.class).getStringExtra("code"));
        app.tap("家常菜");
        assertEquals("家常菜", started(HomeSearch.class).getStringExtra("searchText"));
        app.tap("更多");
        started(AllClassisfy.class);

        // fewer than six items: auto-scroll wraps round them; the timer ends with the activity
        ArrayList<Map<String, String>> three = Config.getConfig().getDishRec(home, 3);
        HomeHeadManager shortHead = new HomeHeadManager(home);
        View shortView = shortHead.getHeadView();
        shortHead.setData(three, Config.getConfig().getCategoryHot(home));
        Field handler = HomeHeadManager.class.getDeclaredField("handler");
        handler.setAccessible(true);
        // Each message 1 sent to the handler and run by idling the main looper moves the banner
        // one page. After three on three items the text is back on the first, which shows the
        // wrap.
        for (int i = 0; i < 3; i++) {
            ((Handler) handler.get(shortHead)).sendEmptyMessage(1); // a tick of the timer
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("今日推荐：" + three.get(0).get("name"), AppDriver.text(shortView.findViewById(R.id.home_listview_head_recomend_name)));
        // Pauses, stops and destroys the entry at app.task index 0. After 5300 ms of real time the
        // short header's timer must be cancelled, which Timer signals by throwing
        // IllegalStateException when asked to schedule.
        app.task.get(0).pause().stop().destroy();
        AppDriver.sleep(5300);
        Timer ended = (Timer) timer.get(shortHead);
        assertThrows("the timer ended", IllegalStateException.class, () -> ended.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }
}
