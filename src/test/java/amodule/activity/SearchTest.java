/*
 * Robolectric tests of HomeSearch and the all-categories screen, run through one AppDriver per
 * test against StubServer. Searches go through enter(), which types a word and presses enter.
 * dishes() reads the result rows from the adapter and skips those flagged isAd. The main test
 * walks a search from the blank-word guard through paging, refresh and opening a dish, then
 * through the history and hot-search panels. The other two tests cover a search passed in by
 * intent extra that finds nothing, and the categories screen, including a saved category file with
 * no groups.
 */
package amodule.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import acore.Logic.load.LoadManager;
import acore.widget.DownRefreshList;
import stubserver.StubServer;
import xh.basic.tool.UtilFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search (HomeSearch) and the all-categories screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The result rows shown (ads left out). */
    @SuppressWarnings("unchecked")
    private static List<Map<String, String>> dishes(ListView list) {
        List<Map<String, String>> rows = new ArrayList<>();
        // Walks the adapter directly, so header and footer positions yield non-Map items and are
        // skipped, along with ad rows, whose Map carries an isAd key.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Map && ((Map<String, String>) item).get("isAd") == null) {
                rows.add((Map<String, String>) item);
            }
        }
        return rows;
    }

    private static void enter(EditText edit, String word) {
        edit.setText(word);
        // Sends a full key press, down and then up, as a hardware keyboard would.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        AppDriver.settle();
    }

    @Test
    public void searchPagesRefreshesOpensAndClears() {
        HomeSearch search = app.launch(HomeSearch.class, null);
        View defaults = search.findViewById(R.id.a_search_default);
        View history = search.findViewById(R.id.a_search_default_history);
        DownRefreshList list = search.findViewById(R.id.seach_list);
        EditText edit = search.findViewById(R.id.a_search_title_et);
        TableLayout hot = search.findViewById(R.id.a_search_default_hotsearch);
        assertEquals("hot searches five a row", 5, ((ViewGroup) hot.getChildAt(1)).getChildCount());
        assertEquals(View.GONE, history.getVisibility());

        // Comparing the request count before and after shows that a word made only of spaces sends
        // no search at all.
        int served = StubServer.requestCount();
        enter(edit, "  ");
        assertEquals("a blank word does nothing", served, StubServer.requestCount());
        assertEquals(View.VISIBLE, defaults.getVisibility());

        enter(edit, "菜");
        assertEquals(View.GONE, defaults.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        List<Map<String, String>> rows = dishes(list);
        assertEquals(10, rows.size());
        assertTrue(rows.get(0).get("all_click").matches("\\d+浏览"));
        assertTrue(rows.get(0).get("favorites").matches("\\d+收藏"));
        // One more page takes the results from 10 to 15, the whole result set, so the loader
        // reports no more.
        app.more(list, "点击加载更多");
        assertEquals("15 dishes hold 菜", 15, dishes(list).size());
        assertEquals(LoadManager.MORE_NO_MORE, search.loadManager.getMoreState());
        // Refresh reloads from page 1, so the list drops back to 10 results.
        list.onRefresh();
        AppDriver.settle();
        assertEquals(10, dishes(list).size());

        // Scrolls back to the top so that the first result's row is on screen before its name is
        // tapped; DishDetail must then receive that row's code.
        list.setSelection(0);
        AppDriver.settle();
        Map<String, String> first = dishes(list).get(0);
        assertTrue(app.tap(first.get("name")));
        assertEquals(first.get("code"), AppDriver.started(DishDetail.class).getStringExtra("code"));

        // Clearing the title field brings back the default panel, now with a history section
        // because a search has been made.
        search.findViewById(R.id.a_search_title_clear).performClick();
        AppDriver.settle();
        assertEquals(View.VISIBLE, defaults.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, history.getVisibility());
        assertTrue(app.tap("清空"));
        assertEquals(View.GONE, history.getVisibility());
        // Clearing a second time shows the defaults again with the history still gone, so emptying
        // the history was kept and not just hidden.
        search.findViewById(R.id.a_search_title_clear).performClick();
        AppDriver.settle();
        assertEquals("history emptied", View.GONE, history.getVisibility());

        // A tapped hot search fills the field and runs, and afterwards it leads the history list.
        assertTrue(app.tap("西兰花")); // a hot search
        assertEquals("西兰花", AppDriver.text(edit));
        search.findViewById(R.id.a_search_title_clear).performClick();
        AppDriver.settle();
        assertEquals("西兰花", AppDriver.text(((ViewGroup) search.findViewById(R.id.a_search_default_histrory)).getChildAt(0).findViewById(R.id.name)));
    }

    @Test
    public void searchTextExtraWithoutResultsShowsSuggestions() {
        // With the searchText extra, the search runs at launch and its word is put into the title
        // field.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeSearch.class).putExtra("searchText", "不存在的菜");
        HomeSearch search = app.launch(HomeSearch.class, intent);
        assertEquals("不存在的菜", AppDriver.text(search.findViewById(R.id.a_search_title_et)));
        View noData = search.findViewById(R.id.a_search_nodata);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Tapping a suggestion hides the no-results panel and searches that word, so the first
        // result contains it.
        assertTrue(app.tap("排骨"));
        assertEquals(View.GONE, noData.getVisibility());
        assertTrue(dishes((ListView) search.findViewById(R.id.seach_list)).get(0).get("name").contains("排骨"));
    }

    @Test
    public void allCategoriesPagesSelectGroupAndSearch() {
        AllClassisfy all = app.launch(AllClassisfy.class, null);
        ListView groups = all.findViewById(R.id.classify_left_list);
        // Clicks the child at position 1 to select the second group, whose entries include 粤菜.
        groups.performItemClick(groups.getChildAt(1), 1, 1);
        AppDriver.settle();
        assertTrue(app.tap("粤菜"));
        assertEquals("粤菜", AppDriver.started(HomeSearch.class).getStringExtra("searchText"));

        // Switches to the ingredient categories tab, whose entries include 菠菜.
        app.tap("食材分类");
        assertTrue(app.tap("菠菜"));
        assertEquals("菠菜", AppDriver.started(HomeSearch.class).getStringExtra("searchText"));

        // categories saved empty by an update: the screen opens without groups
        UtilFile.saveFileToCompletePath(UtilFile.getSDDir() + "dish_class.txt", "{\"class\":[]}", false);
        // A new launch reads the saved file, and an empty class array gives a group list with no
        // entries.
        ListView none = new AppDriver().launch(AllClassisfy.class, null).findViewById(R.id.classify_left_list);
        assertEquals(0, none.getCount());
    }
}
