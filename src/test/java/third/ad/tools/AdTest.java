/*
 * Robolectric tests of the ad layer, run against the stub server and the local ad SDK.
 * AdConfigTools lookups are checked against the bundled config and against configs set through
 * AppDriver.adConfig. ListAdControl and HomeAdControl are checked as they insert ad rows into dish
 * lists, and each screen's ListView is checked for the ads it shows. ads() reduces any list to the
 * index and text of its rows with a non-empty isAd, and every check compares that form. The @After
 * hook restores the bundled config so one test's config does not carry into the next.
 */
package third.ad.tools;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import amodule.activity.DishDetail;
import amodule.activity.HomeSearch;
import amodule.activity.TimeDish;
import amodule.activity.UserFavor;
import amodule.activity.WeekDish;
import amodule.activity.main.Main;
import amodule.tools.ListAdControl;
import amodule.view.HomeAdControl;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ad config lookup, ListAdControl's merge rules and the native ads in the app's lists. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {
    @BeforeClass public static void server() { StubServer.start(); }

    private final Application app = RuntimeEnvironment.getApplication();

    @After public void reset() throws Exception { AppDriver.adConfig(null); }

    @Test public void configLookup() throws Exception {
        AppDriver.adConfig(null); // the bundled AdConfig.json
        AdConfigTools t = AdConfigTools.getInstance();
        // With the bundled config the gdt slot for weekID is shown and the tt slot is not, though
        // tt's switch reads "1".
        assertEquals("3010680638832354", t.getAdIdData(app, "weekID", "gdt"));
        assertEquals("[3, 7]", Arrays.toString(t.getAdOpenArr(app, "weekID", "gdt")));
        assertEquals("1", t.getAdConfigSwitch(app, "weekID", "tt"));
        assertTrue(t.isShowAd(app, "weekID", "gdt"));
        assertFalse(t.isShowAd(app, "weekID", "tt"));

        // Read with 222 and 223, an isShow of "2" shows a slot and "1" hides it; positions given
        // as strings come back as ints.
        AppDriver.adConfig("[{\"isShow\":\"2\",\"weekID\":[{\"type\":\"tt\",\"adId\":\"T\",\"isShow\":\"2\",\"position\":[\"5\"]},"
                + "{\"type\":\"gdt\",\"adId\":\"W9\",\"isShow\":\"1\",\"position\":[\"2\",\"4\"]}]}]");
        t = AdConfigTools.getInstance();
        assertEquals("W9", t.getAdIdData(app, "weekID", "gdt"));
        assertEquals("[2, 4]", Arrays.toString(t.getAdOpenArr(app, "weekID", "gdt")));
        assertEquals("[5]", Arrays.toString(t.getAdOpenArr(app, "weekID", "tt")));
        assertFalse(t.isShowAd(app, "weekID", "gdt"));
        assertTrue(t.isShowAd(app, "weekID", "tt"));
        // timeID is missing here, so lookups give a null id and an empty array, not null.
        assertNull(t.getAdIdData(app, "timeID", "gdt")); // the online config answers alone
        assertEquals(0, t.getAdOpenArr(app, "timeID", "gdt").length);

        // The outer isShow of "1" hides the whole config: the inner "2" does not count, and every
        // lookup comes back null, empty or false.
        AppDriver.adConfig("[{\"isShow\":\"1\",\"weekID\":[{\"type\":\"gdt\",\"adId\":\"W9\",\"isShow\":\"2\",\"position\":[\"3\"]}]}]");
        t = AdConfigTools.getInstance();
        assertNull(t.getAdIdData(app, "weekID", "gdt"));
        assertNull(t.getAdConfigSwitch(app, "weekID", "gdt"));
        assertFalse(t.isShowAd(app, "weekID", "gdt"));
        assertEquals(0, t.getAdOpenArr(app, "weekID", "gdt").length);
    }

    /**
     * These rows carry only a name and no isAd, so ads() finds nothing in them.
     */
    private static ArrayList<Map<String, String>> dishes(int count) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Map<String, String> dish = new HashMap<>();
            dish.put("name", "dish" + i);
            list.add(dish);
        }
        return list;
    }

    /** Positions and texts of the ads in a list. */
    private static String ads(List<?> list) {
        List<String> ads = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            Object row = list.get(i);
            // Rows that are not maps are skipped, which lets it read adapter items of any type.
            if (row instanceof Map && !TextUtils.isEmpty((String) ((Map<?, ?>) row).get("isAd"))) {
                ads.add(i + " " + ((Map<?, ?>) row).get("info"));
            }
        }
        return ads.toString();
    }

    @Test public void mergePositions() throws Exception {
        // weekID has no adId, and its ads are labelled with the DEF passed to loadAd; timeID's own
        // adId T9 is used over DEF.
        AppDriver.adConfig("[{\"isShow\":\"2\",\"weekID\":[{\"type\":\"gdt\",\"isShow\":\"2\"}],"
                + "\"timeID\":[{\"type\":\"gdt\",\"adId\":\"T9\",\"isShow\":\"2\"}]}]");
        ListAdControl week = new ListAdControl(new int[]{3, 7}, 2);
        ListAdControl time = new ListAdControl();
        week.loadAd(app, "weekID", "DEF");
        time.loadAd(app, "timeID", "DEF");
        // The ads are answered through the main looper, so they must be settled before any merge.
        AppDriver.settle();

        ArrayList<Map<String, String>> list = dishes(4);
        // Four dishes leave room for an ad at index 3, but not for one at 7.
        week.getAdvertAndDishData(list, false); // only the first position fits
        assertEquals("[3 广告位DEF的第1条推广]", ads(list));
        list.addAll(dishes(6)); // next page
        // 4 dishes, plus the ad, plus 6 more make 11 rows, so the ad at 7 is added while the one
        // at 3 is not added again.
        week.getAdvertAndDishData(list, false);
        String both = "[3 广告位DEF的第1条推广, 7 广告位DEF的第2条推广]";
        assertEquals(both, ads(list));
        list.addAll(dishes(10));
        // With both positions filled, later pages get no more ads.
        week.getAdvertAndDishData(list, false);
        assertEquals(both, ads(list));
        list = dishes(10); // refresh: starts over
        // Passing true treats the new list as a fresh start, so the ten new rows get both ads
        // again.
        week.getAdvertAndDishData(list, true);
        assertEquals(both, ads(list));

        list = dishes(0);
        time.getAdvertAndDishData(list, false);
        // The default control puts its ad at index 0, but only into a list that has at least one
        // row.
        assertEquals(0, list.size());
        list = dishes(1);
        time.getAdvertAndDishData(list, false);
        assertEquals("[0 广告位T9的第1条推广]", ads(list));
    }

    /** A new load of the home ads replaces the earlier ones. */
    @Test public void homeAdsReload() throws Exception {
        // Two loads in a row, each with its own ad id for the same slot.
        for (String id : new String[]{"H1", "H2"}) {
            AppDriver.adConfig("[{\"isShow\":\"2\",\"jingCaiDanID\":[{\"type\":\"gdt\",\"adId\":\"" + id + "\",\"isShow\":\"2\"}]}]");
            HomeAdControl.getInstance().getAdData(app);
            AppDriver.settle();
        }
        // Only H2's ad remains, so a reload replaces the earlier ads rather than adding to them.
        assertEquals("[0 广告位H2的第1条推广]", ads(HomeAdControl.getInstance().getAdvertAndDishData(dishes(1))));
    }

    /** The ad rows' positions in a shown list; the first one shows the ad marker and a tap on it reaches the SDK only. */
    private void checkAds(ListView list, String positions) {
        List<Object> rows = new ArrayList<>();
        // Header rows are skipped so the indexes match the data rows that ads() reports.
        for (int p = list.getHeaderViewsCount(); p < list.getAdapter().getCount(); p++) {
            rows.add(list.getAdapter().getItem(p));
        }
        String ads = ads(rows);
        assertTrue(ads, ads.matches(positions));
        // Reads the first ad's index out of the text, as in "[3 ..." giving 3.
        int first = Integer.parseInt(ads.substring(1, ads.indexOf(' ')));
        // The header count is added back because getView counts header rows too.
        View row = list.getAdapter().getView(first + list.getHeaderViewsCount(), null, list);
        ViewGroup marker = row.findViewById(R.id.native_ad_icon_layout);
        assertEquals(View.VISIBLE, marker.getVisibility());
        assertTrue(marker.getChildAt(marker.getChildCount() - 1) instanceof ImageView); // the SDK's logo, bound
        ShadowLog.clear();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        row.performClick();
        // A tap on an ad goes to the SDK's listener, which logs onADClicked, and starts no app
        // screen.
        assertTrue(ShadowLog.getLogsForTag("gdtAD").toString().contains("onADClicked"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void listAds() throws Exception {
        AppDriver.adConfig(null);
        HomeAdControl.getInstance().getAdData(app); // as Welcome does
        new AppDriver().launch(Main.class, null);
        // An ad's text holds its code id, so the regex checks both that the ad sits at row 0 and
        // which id was used.
        checkAds((ListView) Main.instance.activityMap.get("MainHomePageNew").findViewById(R.id.home_listview), "\\[0 .*6050981648437262.*");

        ListView week = new AppDriver().launch(WeekDish.class, null).findViewById(R.id.listview);
        checkAds(week, "\\[3 .*, 7 .*3010680638832354.*");
        // Row 0 is a dish, and a tap on it opens the dish page.
        week.getAdapter().getView(0, null, week).performClick();
        AppDriver.started(DishDetail.class);

        checkAds((ListView) new AppDriver().launch(TimeDish.class, null).findViewById(R.id.refresh_listView),
                "\\[3 .*, 7 .*9060489668030375.*");
        checkAds((ListView) new AppDriver().launch(HomeSearch.class, new Intent(app, HomeSearch.class)
                .putExtra("searchText", "鸡")).findViewById(R.id.seach_list), "\\[3 [^,]*5000287608739346.*");

        AppDriver detail = new AppDriver();
        detail.launch(DishDetail.class, new Intent(app, DishDetail.class).putExtra("code", "1001"));
        AppDriver.sleep(1500); // recommendations come after a second
        AppDriver.settle();
        // the recommendations follow the dish's 3 steps and its remark
        checkAds((ListView) detail.top().findViewById(R.id.a_dish_detail_listview), "\\[4 .*, 9 .*7030386638637313.*");

        // Only the first ad's index, 1, is checked here.
        checkAds((ListView) new AppDriver().launch(UserFavor.class, null).findViewById(R.id.user_dish_list), "\\[1 .*");
    }
}
