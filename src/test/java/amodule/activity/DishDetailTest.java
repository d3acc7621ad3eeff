/*
 * Robolectric tests of the dish detail screen against the stub server. They cover the content
 * shown for a dish, the history and favourite tables it writes, sharing and scrolling, the favour
 * hint unlocked by a visit to the market, closing on a missing or unknown code, and the
 * steps-and-tip header view. Screens are launched through AppDriver, and database state is read
 * back through UserFavHistorySqlite.
 */
package amodule.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import acore.tools.FileManager;
import acore.tools.StringManager;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
import amodule.view.DishDeailHead2;
import stubserver.StubServer;
import xh.basic.tool.UtilFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DishDetailTest {
    @BeforeClass public static void server() { StubServer.start(); }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launches with the dish code in the code extra, waits for the recommendations, then lets
     * pending work finish before the caller asserts.
     */
    private Activity open(AppDriver driver, String code) {
        Activity a = driver.launch(DishDetail.class, new Intent(app, DishDetail.class).putExtra("code", code));
        AppDriver.sleep(1200); // recommendations join after 1 s on their own thread
        AppDriver.settle();
        return a;
    }

    private List<Map<String, String>> rows(String table) {
        // Reads the first page of up to 100 rows; the tests expect the newest row at index 0.
        return new UserFavHistorySqlite(app, table, 1).getDataInDB(1, 100);
    }

    @Test public void detail() {
        AppDriver driver = new AppDriver();
        Activity a = open(driver, "1001");
        // Collects the visible text into driver.printed for the checks below.
        driver.printScreen("dish 1001");
        assertEquals("红烧肉", AppDriver.text(a.findViewById(R.id.title)));
        assertEquals("35.2万浏览/1.8万收藏", AppDriver.text(a.findViewById(R.id.a_dish_detail_look)));
        assertTrue(((ImageView) a.findViewById(R.id.a_dish_detail_img)).getDrawable() instanceof BitmapDrawable);
        for (String s : new String[]{"五花肉", "500克", "锅中少油放冰糖小火炒出糖色，下肉块翻炒上色。",
                "糖色要小火慢炒，颜色变成枣红色即可下肉，炒过头会发苦。", "热门推荐", "宫保鸡丁", "2.8万"}) {
            // The string is passed as the failure message, so a failure names the missing text.
            assertTrue(s, driver.printed.contains(s));
        }
        assertEquals("1001", rows("tbHistoryDish").get(0).get("dishCode"));

        // Tapping toggles: the first tap stores the dish and relabels the button, the second
        // removes the row again.
        driver.tap("收藏");
        assertEquals("已收藏", AppDriver.text(a.findViewById(R.id.a_dish_detail_tofav)));
        assertEquals("1001", rows("tbFavDish").get(0).get("dishCode"));
        driver.tap("已收藏");
        assertEquals(0, rows("tbFavDish").size());

        ListView list = (ListView) a.findViewById(R.id.a_dish_detail_listview);
        // The title bar button opens the platform list; each platform tap hands AppDriver the
        // shared text, which must carry the download page link.
        a.findViewById(R.id.righ_img).performClick();
        driver.tap("微信好友");
        String shared = AppDriver.shared();
        assertTrue(shared.endsWith(StringManager.downloadPageUrl));
        assertEquals("www.cookbook.example", Uri.parse(shared.substring(shared.indexOf("https://"))).getHost());
        // After settling at this position, the tap finds the share buttons placed at the end of
        // the steps.
        list.setSelection(4); // the steps' end: tip and the platform buttons
        AppDriver.settle();
        driver.tap("朋友圈");
        assertTrue(AppDriver.shared().contains(StringManager.downloadPageUrl));
        a.findViewById(R.id.a_dish_detail_share).performClick();
        driver.tap("QQ");
        assertTrue(AppDriver.shared().endsWith(StringManager.downloadPageUrl));
        assertTrue(list.getFirstVisiblePosition() > 0);
        // The go-to-top button must return the list to position 0 after the scroll above.
        a.findViewById(R.id.a_dish_detail_gotop).performClick();
        AppDriver.settle();
        assertEquals(0, list.getFirstVisiblePosition());
    }

    @Test public void historyOneRowPerDishAtMost50() {
        // The last constructor argument sets the limit checked below; rows x1 to x50 fill the
        // table before the screen opens.
        UserFavHistorySqlite history = new UserFavHistorySqlite(app, "tbHistoryDish", 1, 50);
        for (int i = 1; i <= 50; i++) {
            UserFavHistoryData d = new UserFavHistoryData();
            d.setDsCode("x" + i);
            history.insert(d);
        }
        // Opening the same dish twice must still leave one row for it; a duplicate row would push
        // x2 out as well.
        open(new AppDriver(), "1003");
        Activity a = open(new AppDriver(), "1003");
        assertEquals("19.8万浏览/9870收藏", AppDriver.text(a.findViewById(R.id.a_dish_detail_look)));
        List<Map<String, String>> rows = rows("tbHistoryDish");
        // Worked count: 50 rows plus 1003 make 51, so the oldest, x1, is dropped; 1003 is newest
        // at index 0 and x2 is now the oldest at index 49.
        assertEquals(50, rows.size());
        assertEquals("1003", rows.get(0).get("dishCode"));
        assertEquals("x2", rows.get(49).get("dishCode"));
        assertEquals("x3", rows.get(48).get("dishCode"));
    }

    @Test public void favourHintUnlocksAfterFiveSeconds() {
        AppDriver.settle(); // the online config fetched at start is stored first
        // Set after settling so the stored online config cannot overwrite the flag.
        app.getSharedPreferences("onlineConfig", 0).edit().putString("isShowFavorHint", "1").commit();
        AppDriver driver = new AppDriver();
        Activity a = open(driver, "1004");
        for (int round = 0; round < 2; round++) {
            driver.tap("收藏");
            // With the hint on, tapping favourite stores nothing and offers the unlock button
            // instead.
            assertEquals(0, rows("tbFavDish").size());
            assertTrue(driver.tap("去解锁"));
            // Unlocking opens this package's store page through a market URI.
            assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
            if (round == 1) { // the user stays in the market for 5 s
                // In round 1 the stored time value, kept under the same name as its preferences
                // file, is moved 5000 ms back, as if the user had stayed in the market for 5 s;
                // round 0 returns at once, and the next round's tap still stores nothing.
                String go = FileManager.favorGoTimeName;
                long left = Long.parseLong((String) UtilFile.loadShared(a, go, go));
                UtilFile.saveShared(a, go, go, String.valueOf(left - 5000));
            }
            // Stopping and restarting the screen runs its return-to-screen path before the next
            // tap.
            driver.task.get(0).pause().stop().restart().resume();
        }
        // Only after the simulated 5 s stay does the tap store the dish.
        driver.tap("收藏");
        assertEquals("已收藏", AppDriver.text(a.findViewById(R.id.a_dish_detail_tofav)));
        assertEquals("1004", rows("tbFavDish").get(0).get("dishCode"));
    }

    @Test public void emptyOrUnknownCodeCloses() {
        // Without a code extra, the screen must finish at once and show the display error toast.
        Activity a = new AppDriver().launch(DishDetail.class, new Intent(app, DishDetail.class));
        assertTrue(a.isFinishing());
        assertEquals("数据展示异常", ShadowToast.getTextOfLatestToast());
        // An unknown code loads but closes with the not-found toast.
        a = open(new AppDriver(), "9999");
        assertTrue(a.isFinishing());
        assertEquals("菜谱不存在或已下架", ShadowToast.getTextOfLatestToast());
    }

    @Test public void head2FillsStepsAndTip() {
        DishDeailHead2 head = new DishDeailHead2(app);
        View v = head.getHeadView();
        Map<String, String> dish = new HashMap<>();
        // The makes field is a JSON array of steps; each step becomes one table row in order, so
        // row 1 shows the second step's info.
        dish.put("makes", "[{\"num\":\"1\",\"info\":\"切块\"},{\"num\":\"2\",\"info\":\"下锅\"}]");
        dish.put("remark", "小火");
        head.setData(dish);
        TableLayout table = (TableLayout) v.findViewById(R.id.a_dish_detail_make_tab);
        assertEquals(2, table.getChildCount());
        assertEquals("下锅", AppDriver.text(table.getChildAt(1).findViewById(R.id.a_dish_detail_make_name)));
        assertEquals("小火", AppDriver.text(v.findViewById(R.id.a_dish_detail_tieshi)));
        // An empty remark hides the whole tip container, not just its text.
        dish.put("remark", "");
        head.setData(dish);
        assertEquals(View.GONE, v.findViewById(R.id.a_dish_detail_tieshi_hind).getVisibility());
    }
}
