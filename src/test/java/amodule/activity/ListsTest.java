/*
 * Robolectric tests that drive the app's list screens through AppDriver: the menu dish list,
 * weekly and hot dishes, the three-meal pager, favourites and the web page screen. Data comes from
 * StubServer, which the class starts before any test runs. Shared helpers count rows without
 * header and footer, find a row by a value in its Map item, and tap a row to read the code extra
 * of the DishDetail intent it starts. Each test launches its activity with a fresh AppDriver,
 * pages with more(), taps, and asserts on counts, texts, intents and loader state. The paging test
 * stops the server partway and restarts it in a finally block, so later tests still find it
 * running.
 */
package amodule.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import acore.Logic.load.LoadManager;
import acore.widget.DownRefreshList;
import acore.widget.GridViewWithHeaderAndFooter;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
import amodule.view.TimePageFragment;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Starts once for the whole class, before the first test, because the screens below load their
     * lists and images from it.
     */
    @BeforeClass public static void server() { StubServer.start(); }

    /**
     * The Robolectric application, used as the context for the launch intents built below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Rows of a list without its header and footer. */
    private static int rows(AdapterView<?> list) {
        // GridViewWithHeaderAndFooter exposes its wrapped adapter directly. For other lists, a
        // HeaderViewListAdapter is present only once a header or footer has been added, so the
        // count comes either from the wrapped adapter or from the plain one; e.g. 10 dishes plus a
        // header and the load-more footer give getCount 12, and this returns 10.
        if (list instanceof GridViewWithHeaderAndFooter) return ((GridViewWithHeaderAndFooter) list).getWrappedAdapter().getCount();
        ListAdapter a = (ListAdapter) list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    /** Scrolls the list to the row showing `name` and returns the row's view. */
    private static View row(AdapterView<?> list, String name) {
        // Walks every adapter position, headers included, and stops at the first item that is a
        // Map holding name among its values, so a name that appears in two rows matches the
        // earlier one.
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p);
            if (item instanceof Map && ((Map<?, ?>) item).containsValue(name)) {
                list.setSelection(p);
                AppDriver.settle();
                // The list keeps child views only for its visible window, so the child index is
                // the position minus the first visible position; e.g. position 14 with 12 first
                // visible is child 2.
                return list.getChildAt(p - list.getFirstVisiblePosition());
            }
        }
        // Fails the test rather than returning null when no row carries the name.
        throw new AssertionError(name + " not in the list");
    }

    /** Taps the row showing `name`; returns the code DishDetail is opened with. */
    private static String openRow(AdapterView<?> list, String name) {
        // The screens wire taps in different ways, so three paths are tried in order: a listener
        // on the row itself, one on a child with id click_view, and finally the list's item click.
        View row = row(list, name), click = row.findViewById(R.id.click_view);
        if (row.hasOnClickListeners()) row.performClick();
        else if (click != null) click.performClick();
        else list.performItemClick(row, list.getPositionForView(row), 0);
        // The tapped row must have started DishDetail; its code extra identifies which dish was
        // opened.
        return AppDriver.started(DishDetail.class).getStringExtra("code");
    }

    @Test public void menuDishes() {
        AppDriver d = new AppDriver();
        // The code extra selects the menu; the checks that follow expect its title, six rows and
        // dish code 1008.
        Activity a = d.launch(CaiDanDish.class, new Intent(app, CaiDanDish.class).putExtra("code", "102"));
        assertEquals("十分钟快手菜", AppDriver.text(a.findViewById(R.id.title)));
        AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.caidan_dish_list);
        assertEquals(6, rows(list));
        assertEquals("1008", openRow(list, "酸辣土豆丝"));
    }

    @Test public void weekAndHotDishes() {
        AppDriver d = new AppDriver();
        Activity a = d.launch(WeekDish.class, null);
        AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listview);
        // Page 1 holds 10 dishes, and each tap asks for the next page: pages 2 and 3 bring the
        // count to 20 and then 24, and the third tap asks for page 4. Because page 4 is empty, the
        // loader ends in MORE_NO_MORE and the count stays at 24 plus the two extra rows.
        d.more(list, "点击加载更多");
        d.more(list, "点击加载更多");
        d.more(list, "点击加载更多"); // page 4 is empty
        assertEquals(LoadManager.MORE_NO_MORE, ((WeekDish) a).loadManager.getMoreState());
        assertEquals(24 + 2, rows(list));
        // Row 0's browse and collection values are stored in its Map already formatted in units of
        // ten thousand with a suffix.
        Map<?, ?> first = (Map<?, ?>) list.getItemAtPosition(0);
        assertEquals("51.2万浏览", first.get("browse"));
        assertEquals("2.6万收藏", first.get("collection"));
        assertEquals("1004", openRow(list, "番茄炒蛋"));
        // The back button must finish the activity, not merely hide the list.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());

        d = new AppDriver();
        a = d.launch(HotDish.class, null);
        AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gridview);
        // HotDish uses a GridViewWithHeaderAndFooter, so rows() counts only the 20 dishes from the
        // two pages.
        d.more(grid, "点击加载更多");
        assertEquals(20, rows(grid));
        assertEquals("1009", openRow(grid, "可乐鸡翅"));
        // Selecting position 12 scrolls far enough for the go-top button to appear; tapping it
        // must return the grid to position 0.
        grid.setSelection(12);
        AppDriver.settle();
        View top = a.findViewById(R.id.home_gotop);
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        AppDriver.settle();
        assertEquals(0, grid.getFirstVisiblePosition());
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void weekPagingRetriesTheFailedPage() {
        AppDriver d = new AppDriver();
        AdapterView<?> list = (AdapterView<?>) d.launch(WeekDish.class, null).findViewById(R.id.listview);
        // The server is down only for this one load-more. Restarting it in finally keeps it up for
        // the rest of the test and for other tests even if more() throws, and the footer then
        // offers a retry.
        StubServer.stop();
        try {
            d.more(list, "点击加载更多");
        } finally {
            StubServer.start();
        }
        // The retry asks again for the failed page 2, not page 3: the count goes to 20 and only
        // the next page brings 24.
        d.more(list, "加载失败，点击重试");
        assertEquals(20 + 2, rows(list));
        d.more(list, "点击加载更多");
        assertEquals(24 + 2, rows(list));
    }

    /** The list of the page the pager shows (pages lie left to right in their order). */
    private static DownRefreshList shown(ViewPager pager) {
        // ViewPager's child order need not follow page order, so the attached pages are sorted by
        // left edge before the current item indexes the array.
        View[] pages = new View[pager.getChildCount()];
        for (int i = 0; i < pages.length; i++) pages[i] = pager.getChildAt(i);
        java.util.Arrays.sort(pages, (x, y) -> x.getLeft() - y.getLeft());
        return (DownRefreshList) pages[pager.getCurrentItem()].findViewById(R.id.refresh_listView);
    }

    @Test public void threeMeals() {
        AppDriver d = new AppDriver();
        // The index extra picks the starting page; 1 is lunch, as the current-item check and the
        // dish counts show.
        TimeDish a = d.launch(TimeDish.class, new Intent(app, TimeDish.class).putExtra("index", 1));
        ViewPager pager = (ViewPager) a.findViewById(R.id.tab_viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(10 + 2, rows(shown(pager)));           // lunch: 14 dishes, 10 a page, 2 ads
        d.tap("早餐");
        assertEquals(8 + 2, rows(shown(pager)));            // breakfast: 8
        assertEquals("1020", openRow(shown(pager), "鸡蛋饼"));
        d.tap("晚餐");
        assertEquals("1011", openRow(shown(pager), "水煮鱼"));
        d.tap("午餐");
        // Load-more on lunch brings its remaining 4 dishes: 10 + 4 = 14.
        d.more(shown(pager), "点击加载更多");
        assertEquals(14 + 2, rows(shown(pager)));
        assertEquals("1014", openRow(shown(pager), "凉拌木耳"));
        // Refresh reloads page 1 only, so lunch falls back to 10 dishes plus the two ads.
        shown(pager).onRefresh();
        AppDriver.settle();
        assertEquals(10 + 2, rows(shown(pager)));

        // A page built with index 3 is added straight to the activity layout rather than to the
        // pager, and is given the visible hint a pager would set. Its list is then expected to
        // hold 10 rows, without the two extra rows the meal pages have.
        TimePageFragment page = TimePageFragment.newInstance(3);
        a.getSupportFragmentManager().beginTransaction().add(R.id.activityLayout, page).commitNow();
        page.setUserVisibleHint(true);
        AppDriver.settle();
        assertEquals(10, rows((AdapterView<?>) page.getView().findViewById(R.id.refresh_listView)));
    }

    /** The footer's text: "more", "no more" or "retry". */
    private static String moreText(AbsListView list) {
        // The footer is the last adapter position. Asking the adapter for a fresh view of it, with
        // convertView null, reads its current text without scrolling to it.
        ListAdapter a = list.getAdapter();
        return AppDriver.text(a.getView(a.getCount() - 1, null, list).findViewById(R.id.load_more_text));
    }

    /** Favourites: the title bar, rows with images, paging, a row's button, pull-down reload, clearing. */
    @Test public void favourites() {
        // Seeds 12 favourites straight into the tbFavDish table before launch, so the screen's
        // first load sees them: codes 1001 to 1012 and names 菜1 to 菜12.
        UserFavHistorySqlite fav = new UserFavHistorySqlite(app, "tbFavDish", 1);
        for (int i = 1; i <= 12; i++) {
            UserFavHistoryData dish = new UserFavHistoryData();
            dish.setDsCode(String.valueOf(1000 + i));
            dish.setDsName("菜" + i);
            dish.setDsImg("http://img.cookbook.example/dish/fav" + i + ".jpg");
            dish.setDsIsFav(true);
            fav.insert(dish);
        }
        AppDriver d = new AppDriver();
        UserFavor a = d.launch(UserFavor.class, new Intent(app, UserFavor.class).putExtra("isFav", true));
        assertEquals("我的收藏", AppDriver.text(a.findViewById(R.id.title)));
        assertTrue(a.findViewById(R.id.righ_tv).isShown());
        assertFalse(a.loadManager.isProgressBarShowing());
        DownRefreshList list = a.findViewById(R.id.user_dish_list);
        assertEquals(10 + 1, rows(list)); // newest first, 10 a page, the ad second
        // Position 1 is the first row after the list's header and holds the newest entry, 菜12.
        assertEquals("菜12", ((Map<?, ?>) list.getItemAtPosition(1)).get("dishName"));
        ImageView favIcon = row(list, "菜12").findViewById(R.id.user_dish_item_fav);
        // The heart icon is identified by the drawable resource it was created from, read through
        // Robolectric's shadow.
        assertEquals(R.drawable.i_fav_yes, shadowOf(favIcon.getDrawable()).getCreatedFromResId());
        // StubServer's record of requests shows that the row's image URL was actually fetched.
        assertTrue(StubServer.requests().contains("GET http://img.cookbook.example/dish/fav12.jpg"));
        assertEquals("点击加载更多", moreText(list));
        d.more(list, "点击加载更多");
        assertEquals(12 + 1, rows(list));
        assertEquals("没有更多了", moreText(list));
        // After one load-more, currentPage is 2 and the footer shows no more, since 12 entries fit
        // in two pages of 10.
        assertEquals(2, a.currentPage);
        assertEquals("1011", openRow(list, "菜11"));

        // Tapping 菜12's heart removes the favourite from both the list and the table, leaving 11
        // entries with 1011 as the newest.
        row(list, "菜12").findViewById(R.id.user_dish_item_fav).performClick();
        assertEquals(11 + 1, rows(list));
        assertEquals(11, fav.getDataInDB(1, 20).size());
        assertEquals("1011", fav.getDataInDB(1, 20).get(0).get("dishCode"));

        // Pull down from the top past the header's height, release: page 1 again.
        list.setSelection(0);
        AppDriver.settle();
        // Sets the pull distance to twice the refresh header's height plus 20 px; e.g. a 60 px
        // header gives 140 px.
        int pull = 2 * a.getResources().getDimensionPixelSize(R.dimen.acore_refresh_height) + 20;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        // Ten moves, 20 ms apart, each add a fifth of pull. With pull at 140 px they step by 28
        // px, ending 280 px below the start, which is twice the pull.
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 50, 10 + i * pull / 5, 0));
        }
        // The release happens at the last move's position, well past the header's height.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 10 + 2 * pull, 0));
        // Right after release the list is refreshing. Once the reload has run it reports
        // STATE_DONE, is back on page 1 and shows the more footer again.
        assertEquals(DownRefreshList.STATE_REFRESHING, list.getRefreshState());
        AppDriver.settle();
        assertEquals(DownRefreshList.STATE_DONE, list.getRefreshState());
        assertEquals(10 + 1, rows(list));
        assertEquals(1, a.currentPage);
        assertEquals("点击加载更多", moreText(list));

        // Clearing takes two taps: clear-all in the title bar, then the confirm button of the
        // prompt it opens.
        d.tap("全部清除");
        assertTrue(d.tap("清除"));
        assertEquals(0, fav.getDataInDB(1, 20).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_fav_nodata).getVisibility());
        assertEquals("您的收藏夹还空空如也哦~", AppDriver.text(a.findViewById(R.id.user_dish_nodata_tv)));
        a.findViewById(R.id.back_layout).performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void webPage() {
        String url = "https://appweb.cookbook.example/vip/userPrivacy", link = "https://www.cookbook.example/h5/download/homecoke";
        Intent open = new Intent(app, WebActivity.class).putExtra(WebActivity.KEY_TITLE, "隐私政策");
        WebActivity w = new AppDriver().launch(WebActivity.class, new Intent(open).putExtra(WebActivity.KEY_URL, url));
        assertEquals("隐私政策", AppDriver.text(w.findViewById(R.id.title)));
        WebView web = (WebView) w.findViewById(R.id.commonWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("no plain-http content in a secure page", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        shadowOf(web).pushEntryToHistory(url); // the page, then a link followed in it
        shadowOf(web).pushEntryToHistory(link);
        // With two entries in the history, the first back goes back inside the WebView and keeps
        // the activity open; the second, with no history left, finishes it.
        w.onBackPressed();
        assertEquals(url, web.getUrl());
        assertTrue(!w.isFinishing());
        w.onBackPressed();
        assertTrue(w.isFinishing());

        // Launched without a URL extra, the activity finishes straight away.
        assertTrue(new AppDriver().launch(WebActivity.class, open).isFinishing());
    }
}
