package com.garretix.homecoke;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garretix.homecoke.testing.AppDriver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import amodule.activity.main.Main;
import third.ad.tools.LocalAdHelper;
import third.umeng.XHClick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash ad on Welcome, with the ad config given as the online config. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    @BeforeClass public static void server() { stubserver.StubServer.start(); }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @After public void reset() throws Exception {
        AppDriver.adConfig(null);
        localAdConfig().set(null, null); // read the bundled AdConfig.json afresh
    }

    private static Field localAdConfig() throws Exception {
        Field instance = LocalAdHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        return instance;
    }

    private static String welcome(String scene, String entries) {
        return "[{\"isShow\":\"2\",\"" + scene + "\":[" + entries + "]}]";
    }

    private static String entry(String type, String adId, String isShow) {
        return "{\"type\":\"" + type + "\",\"adId\":\"" + adId + "\",\"isShow\":\"" + isShow + "\"}";
    }

    /** Welcome as started again later (welcome2), run to what it shows at once. */
    private Welcome second(String adConfig) throws Exception {
        AppDriver.adConfig(adConfig);
        Welcome w = Robolectric.buildActivity(Welcome.class, new Intent(app, Welcome.class).putExtra("isSecond", true)).setup().get();
        looper.idle();
        return w;
    }

    /** First start: after consent the usable entries are tried in order; the shown one stays 5 s with the skip control. */
    @Test public void splashOnStart() throws Exception {
        XHClick.onEvent(app, "warm", "up"); // cold JVM: Umeng's first event alone takes ~1 s
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver.adConfig(welcome("welcome", entry("gdt", "", "2") + "," + entry("bd", "B1", "2") + ","
                + entry("tt", "T1", "1") + "," + entry("tt", "T2", "2") + "," + entry("gdt", "G3", "2")));
        Welcome w = Robolectric.buildActivity(Welcome.class).setup().get();
        AppDriver.find("同意").performClick();
        looper.idle();
        assertTrue(AppDriver.find("开屏推广\n广告位T2").isShown());
        assertEquals(View.VISIBLE, w.findViewById(R.id.tv_skip).getVisibility());
        looper.idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(app).getNextStartedActivity());
        looper.idleFor(Duration.ofMillis(200));
        AppDriver.started(Main.class);
    }

    /** A later start (welcome2): skip jumps at once; ads off, no usable entry or every entry failing jump at once. */
    @Test public void skipAndNoAd() throws Exception {
        Welcome w = second(welcome("welcome2", entry("gdt", "G2", "2")));
        assertTrue(AppDriver.find("开屏推广\n广告位G2").isShown());
        assertNull(shadowOf(app).getNextStartedActivity());
        w.findViewById(R.id.skip).performClick();
        looper.idle();
        AppDriver.started(Main.class);

        String[] none = {"[{\"isShow\":\"1\",\"welcome2\":[" + entry("gdt", "G2", "2") + "]}]",
                welcome("welcome", entry("gdt", "G2", "2")),
                welcome("welcome2", entry("gdt", "G2", "1") + "," + entry("bd", "B2", "2")),
                welcome("welcome2", entry("gdt", "", "2") + "," + entry("gdt", "", "2"))};
        for (String config : none) {
            w = second(config);
            AppDriver.started(Main.class);
            assertEquals(View.GONE, w.findViewById(R.id.tv_skip).getVisibility());
        }

        // no online config, and a bundled one without entries
        Field maps = LocalAdHelper.class.getDeclaredField("adConfigMaps");
        maps.setAccessible(true);
        maps.set(LocalAdHelper.getInstance(), new ArrayList<>());
        second(null);
        AppDriver.started(Main.class);
    }
}
