/*
 * Robolectric tests that run the app's network layer against a local stub server started once for
 * the class. ReqInternet requests for a paged list, an error answer, an unknown path and a body
 * that is not an API envelope are each told apart by the flag their callback receives. The
 * crash-log upload must keep the log while the server is down and delete it once sent, and
 * LoadImage must hand a decoded bitmap to its target. Answers arrive on the main looper, so every
 * check waits through AppDriver before asserting. Tests that stop the server start it again in a
 * finally block so later tests can still reach it.
 */
package plug.basic;

import android.graphics.Bitmap;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.garretix.homecoke.testing.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import acore.tools.LogManager;
import acore.tools.StringManager;
import stubserver.StubServer;
import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilLog;
import xh.basic.tool.UtilString;

import static org.junit.Assert.*;

/** The API envelope and flags, paging at the stub, the crash-log report, images. */
@RunWith(RobolectricTestRunner.class)
public class ReqInternetTest {

    @BeforeClass
    public static void server() {
        // Runs once before all tests of the class; the tests that stop the server restart it
        // themselves.
        StubServer.start();
    }

    /** A callback as the app's screens use, waiting on the main looper for its answer. */
    static class Got extends InternetCallback {
        /**
         * -1 means "not answered yet": loaded stores flags of 0 or more, as this class sees 10,
         * 30, 40 and 50.
         */
        int flag = -1;
        String msg;
        Object data;

        Got() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void loaded(int flag, String msg, Object data) {
            this.flag = flag;
            this.msg = msg;
            this.data = data;
        }

        Got await() {
            // Any stored flag ends the wait, so error answers release await too, not only
            // successes.
            AppDriver.waitFor(() -> flag >= 0);
            return this;
        }
    }

    @Test
    public void envelopeFlagsAndPaging() throws Exception {
        ReqInternet req = ReqInternet.in();
        // All four requests are sent before any await, so they are in flight together, each
        // reporting to its own callback.
        Got page2 = new Got(), error = new Got(), missing = new Got(), notEnvelope = new Got();
        // With size 10, page 2 is the 11th to 20th dishes.
        req.doPost(StringManager.weekDishUrl, "size=10&page=2", page2);
        req.doPost(StringManager.caidanInfoUrl, "code=nope", error);
        req.doGet(StringManager.apiBaseUrl + "v9/none", missing);
        req.doGet("http://img.cookbook.example/dish/1001.jpg", notEnvelope);

        // page 2 holds the 11th to 20th dishes by weekly hits of the stub's data
        assertEquals(50, page2.await().flag);
        // On success msg carries the requested URL rather than a text message.
        assertEquals(StringManager.weekDishUrl, page2.msg);
        List<String> codes = new ArrayList<>();
        for (Map<String, String> row : UtilString.getListMapByJson(page2.data)) {
            codes.add(row.get("code"));
        }
        // subList(10, 20) takes indexes 10 to 19 of the sorted codes, the second page of ten.
        assertEquals(weekOrder().subList(10, 20), codes);

        // An API-level error gives flag 40, with its message put in both msg and data.
        assertEquals(40, error.await().flag);
        assertEquals("菜单不存在或已下架", error.msg);
        assertEquals(error.msg, error.data);
        // An unknown path gives flag 30 with the HTTP status as data.
        assertEquals(30, missing.await().flag);
        assertEquals("HTTP 404", missing.data);
        // The image URL answers with a body that is not an API envelope, which also yields 30.
        assertEquals(30, notEnvelope.await().flag);

        // With the server stopped the request fails before any HTTP answer, which gives flag 10.
        StubServer.stop();
        try {
            Got down = new Got();
            req.doPost(StringManager.weekDishUrl, "size=10&page=2", down);
            assertEquals(10, down.await().flag);
            assertEquals(down.msg, down.data.toString());
        } finally {
            StubServer.start();
        }
    }

    /**
     * Rebuilds the expected order from the same recipes.json the stub server serves: dishes sorted
     * by "week" descending. Collections.sort is stable, so equal counts keep file order, and a
     * dish without "week" reads as 0 through optLong and sorts last.
     */
    private static List<String> weekOrder() throws Exception {
        // The "\\A" delimiter makes the whole stream one token, so next() returns the entire file.
        String text = new Scanner(ReqInternetTest.class.getResourceAsStream("/stubserver/recipes.json"), "UTF-8")
                .useDelimiter("\\A").next();
        JSONArray dishes = new JSONObject(text).getJSONArray("dishes");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < dishes.length(); i++) {
            list.add(dishes.getJSONObject(i));
        }
        Collections.sort(list, (a, b) -> Long.compare(b.optLong("week"), a.optLong("week")));
        List<String> codes = new ArrayList<>();
        for (JSONObject dish : list) {
            codes.add(dish.optString("code"));
        }
        return codes;
    }

    /** warn_log.txt (UtilLog.reportError) is posted by sendWornLog; only a successful report deletes it. */
    @Test
    public void crashLogDeletedOnlyWhenSent() {
        File log = new File(UtilFile.getSDDir() + UtilLog.warnLogName);
        // Writes the entry that sendWornLog will later post.
        UtilLog.reportError("图片加载失败 http://img.cookbook.example/t3.jpg", null);
        StubServer.stop();
        try {
            LogManager.sendWornLog();
            // settle lets the asynchronous send finish before the file is checked.
            AppDriver.settle();
        } finally {
            StubServer.start();
        }
        // The failed send must leave the log in place so it can be sent again.
        assertTrue(log.exists());

        LogManager.sendWornLog();
        AppDriver.settle();
        // After the restart the same call succeeds, and the file is gone.
        assertFalse(log.exists());
        List<Map<String, String>> reports = StubServer.crashReports();
        // The newest report on the server is the one just sent.
        assertTrue(reports.get(reports.size() - 1).get("content").contains("t3.jpg"));
    }

    @Test
    public void loadImageDeliversStubBitmap() {
        final Bitmap[] got = new Bitmap[1];
        // SAVE_NONE is passed so the image is only delivered to the target.
        LoadImage.with(RuntimeEnvironment.getApplication()).load("http://img.cookbook.example/dish/1002.jpg")
                .setSaveType(LoadImage.SAVE_NONE).build().into(new SubBitmapTarget() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        got[0] = bitmap;
                    }
                });
        AppDriver.waitFor(() -> got[0] != null);
        // The test expects the image served for this URL to decode at 320 by 240.
        assertEquals(320, got[0].getWidth());
        assertEquals(240, got[0].getHeight());
        // An empty URL makes build() return null instead of a request.
        assertNull(LoadImage.with(RuntimeEnvironment.getApplication()).load("").build());
    }
}
