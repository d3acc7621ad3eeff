/*
 * Tests Config's search history and page data, and the online parameters OnlineConfig fetches from
 * the stub server. Page data comes from bundled assets until More's "更新数据" saves files under
 * UtilFile.getSDDir(), and then from those files. The online-parameter test stops the server, so
 * an @After restarts it for the tests that follow.
 */
package config;

import android.app.Application;
import android.view.ViewGroup;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import acore.Logic.OnlineConfig;
import acore.tools.StringManager;
import amodule.activity.main.Main;
import stubserver.StubServer;
import third.umeng.OnLineParems;
import xh.basic.BasicConf;
import xh.basic.tool.UtilFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Config config = Config.getConfig();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @After
    public void serverBack() {
        StubServer.start();
    }

    /**
     * Keeps only each item's "name" value, in list order.
     */
    private static List<String> names(List<Map<String, String>> items) {
        List<String> names = new ArrayList<>();
        for (Map<String, String> item : items) {
            names.add(item.get("name"));
        }
        return names;
    }

    /** The history's rules: newest first, a repeat moves to the front, at most max kept, blank ignored. */
    @Test
    public void historyOrderRepeatMaximumClear() {
        // With max 3, saving "鱼" again moves it to the front instead of adding a fourth entry.
        config.saveSearch(app, "鱼", 3);
        config.saveSearch(app, "排骨", 3);
        config.saveSearch(app, "土豆", 3);
        config.saveSearch(app, "鱼", 3);
        assertEquals(List.of("鱼", "土豆", "排骨"), names(config.getSeachHistoryData(app, 10)));
        // " 蛋糕 " is stored trimmed, the blank entry is skipped, and the oldest entry, "排骨", drops
        // out to keep three.
        config.saveSearch(app, " 蛋糕 ", 3);
        config.saveSearch(app, "  ", 3);
        assertEquals(List.of("蛋糕", "鱼", "土豆"), names(config.getSeachHistoryData(app, 10)));
        // The limit on reading returns the newest entries first.
        assertEquals(List.of("蛋糕", "鱼"), names(config.getSeachHistoryData(app, 2)));
        config.clearSeachHistoryData(app);
        assertTrue(config.getSeachHistoryData(app, 10).isEmpty());
    }

    private static String array(String page, String key) throws Exception {
        // Compares the arrays by their JSON text, so the order of keys and elements matters.
        return new JSONObject(page).getJSONArray(key).toString();
    }

    /**
     * Checks every getter against the three page texts it is given; index 7 of hotCategory needs
     * at least eight categories, and getSeachData(app, 3) must return exactly three.
     */
    private void assertPages(String dishClass, String home, String classFoot) throws Exception {
        assertEquals(array(dishClass, "class"), config.getClassData(app));
        assertEquals(array(dishClass, "classify"), config.getNewClassifyData(app));
        assertEquals(array(classFoot, "class"), config.getClassFootData(app));
        JSONObject homePage = new JSONObject(home);
        assertEquals(homePage.getJSONArray("hotSearch").getJSONObject(1).getString("name"), config.getSeachData(app, 3).get(1).get("name"));
        assertEquals(3, config.getSeachData(app, 3).size());
        assertEquals(homePage.getJSONArray("hotCategory").length(), config.getCategoryHot(app).size());
        assertEquals(homePage.getJSONArray("hotCategory").getJSONObject(7).getString("name"), config.getCategoryHot(app).get(7).get("name"));
        assertEquals(homePage.getJSONArray("dishRec").getJSONObject(0).getString("code"), config.getDishRec(app, 2).get(0).get("code"));
    }

    /** Bundled data until More's "更新数据" saved the three pages, then the saved files; a file without the key falls back. */
    @Test
    public void updateDataReplacesBundledData() throws Exception {
        String dir = UtilFile.getSDDir();
        assertPages(UtilFile.getFromAssets(app, "dish_class.txt"), UtilFile.getFromAssets(app, "home.txt"),
                UtilFile.getFromAssets(app, "class_foot.txt"));
        assertEquals(List.of("红烧肉", "排骨", "鸡翅"), names(config.getSeachData(app, 3)));

        BasicConf.debug = true;
        AppDriver driver = new AppDriver();
        Main main = driver.launch(Main.class, null);
        ((ViewGroup) main.findViewById(R.id.main_tab_bar)).getChildAt(2).performClick();
        AppDriver.settle();
        assertTrue(driver.tap("更新数据"));
        assertPages(UtilFile.readFile(dir + "dish_class.txt"), UtilFile.readFile(dir + "home.txt"),
                UtilFile.readFile(dir + "class_foot.txt"));
        // The saved home page changes the second hot search from "排骨" to "土豆".
        assertEquals(List.of("红烧肉", "土豆", "鸡翅"), names(config.getSeachData(app, 3)));

        // A home file with only hotCategory serves categories from itself, while the hot searches
        // fall back to the bundled "排骨".
        UtilFile.saveFileToCompletePath(dir + "home.txt", "{\"hotCategory\":[{\"name\":\"夜宵\"}]}", false);
        assertEquals(List.of("夜宵"), names(config.getCategoryHot(app)));
        assertEquals("排骨", config.getSeachData(app, 3).get(1).get("name"));
        // Text that is not JSON also falls back to the bundled data.
        UtilFile.saveFileToCompletePath(dir + "home.txt", "加载失败", false);
        assertEquals("排骨", config.getSeachData(app, 3).get(1).get("name"));
    }

    /** Online parameters: fetched at start, defaults when nothing is stored, a failed fetch keeps what was stored. */
    @Test
    public void onlineParamsFetchedStoredDefaults() {
        AppDriver.settle();
        // The startup fetch of configUrl has reached the server by the time settle() returns.
        assertTrue(StubServer.requests().contains("GET " + StringManager.configUrl));
        assertTrue(OnLineParems.getMoreADData(app).contains("精品推荐"));

        // With the preferences cleared, every parameter reads its default: "" or false.
        app.getSharedPreferences(OnlineConfig.SHARED_NAME, 0).edit().clear().commit();
        assertEquals("", OnLineParems.getAdConfig(app));
        assertFalse(OnLineParems.isShowFavorHint(app));
        assertEquals("", OnLineParems.getMoreADData(app));
        assertEquals("", OnLineParems.getUmengBack(app));

        Map<String, String> stored = new HashMap<>();
        stored.put("adConfig", "[{\"isShow\":\"1\"}]");
        stored.put("isShowFavorHint", "1");
        stored.put("umengBack", "backKey");
        OnlineConfig.saveConfig(app, stored);
        // With the server down, the update fails and the values saved just before stay in place.
        StubServer.stop();
        OnlineConfig.getInstance().updateOnlineConfig();
        AppDriver.settle();
        assertEquals("[{\"isShow\":\"1\"}]", OnLineParems.getAdConfig(app));
        assertTrue(OnLineParems.isShowFavorHint(app));
        assertEquals("backKey", OnLineParems.getUmengBack(app));

        StubServer.start();
        // With the server back, its answer replaces all three saved values, and the More ad data
        // returns.
        OnlineConfig.getInstance().updateOnlineConfig();
        AppDriver.settle();
        assertFalse(OnLineParems.isShowFavorHint(app));
        assertEquals("", OnLineParems.getUmengBack(app));
        assertEquals("", OnLineParems.getAdConfig(app));
        assertTrue(OnLineParems.getMoreADData(app).contains("精品推荐"));
    }
}
