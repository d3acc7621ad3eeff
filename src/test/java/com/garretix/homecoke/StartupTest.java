/*
 * Robolectric tests run start-up through Welcome with AppDriver: the consent dialog, the
 * permission explanation, the splash ad and the single start of Main, then check the stored flags.
 * They also cover a refused consent followed by a restart, the application's onCreate in a process
 * other than the main one, and a later launch whose extras reach Main's current tab. The stub
 * server starts once for all tests, before any of them.
 */
package com.garretix.homecoke;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.homecoke.testing.AppDriver;
import com.privacylib.PrivacyManager;
import com.umeng.commonsdk.UMConfigure;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import acore.override.XHApplication;
import amodule.activity.main.Main;
import xh.basic.tool.UtilFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up through Welcome: consent, permission, splash ad, Main. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @BeforeClass
    public static void server() {
        stubserver.StubServer.start();
    }

    /** The texts of the splash ad shown in Welcome's ad container. */
    private static String splashText(View view) {
        // The text of a TextView ends in ";", so the splash's texts join as "a;b;" in view order.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + ";";
        }
        StringBuilder texts = new StringBuilder();
        // The loop tests instanceof before it casts, so any view that is neither a TextView nor a
        // ViewGroup contributes an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(splashText(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** Lets every pending timer run out; nothing more may be started. */
    private static void noFurtherStart() {
        // Twelve seconds of main-looper time lets pending splash and jump timers fire, so any
        // extra activity start would be queued before the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void firstLaunchAgreesThenPermissionSplashAndMainOnce() {
        AppDriver app = new AppDriver();
        Welcome welcome = app.launch(Welcome.class, null);
        assertTrue("consent shown", app.tap("同意"));
        app.follow(Main.class, 30000);

        // After the consent is given, checkShowEnable returns false.
        assertFalse(PrivacyManager.checkShowEnable(welcome));
        assertTrue("Umeng started after consent", UMConfigure.getInitStatus());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("true", UtilFile.loadShared(welcome, "appInfo", "once"));
        assertTrue("permission explained and asked", app.printed.contains("去开启"));
        assertTrue(splashText(welcome.findViewById(R.id.relativelalyout)).startsWith("开屏推广\n广告位8010284638535291;"));
        assertTrue(welcome.isFinishing());
        assertEquals(Main.class, app.top().getClass());
        // Only Main remains in the task, so Welcome did not start it twice.
        assertEquals(1, app.task.size());
        noFurtherStart();
        assertFalse("consent not asked again on the home tab", app.tap("同意"));
    }

    @Test
    public void refusedConsentWarnsAgreeAgainOrExitThenNextStartAsksNoPermission() {
        AppDriver app = new AppDriver();
        Welcome welcome = app.launch(Welcome.class, null);
        assertTrue(app.tap("不同意"));
        assertTrue("warning shows", app.tap("去同意"));
        assertTrue("consent shows again", app.tap("不同意"));
        assertTrue(app.tap("退出应用"));
        assertTrue(welcome.isFinishing());
        assertTrue(PrivacyManager.checkShowEnable(welcome));
        noFurtherStart();

        // the next start of the app asks for consent again, but no longer for permissions
        app.task.get(0).pause().stop().destroy();
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("false", UtilFile.loadShared(welcome, "appInfo", "once"));
        AppDriver again = new AppDriver();
        again.launch(Welcome.class, null);
        assertTrue(again.tap("同意"));
        again.follow(Main.class, 30000);
        assertEquals(Main.class, again.top().getClass());
        // After the refused run, the next start no longer shows the "去开启" permission explanation.
        assertFalse(again.printed.contains("去开启"));
    }

    @Test
    public void secondaryProcessSkipsModules() {
        Application application = RuntimeEnvironment.getApplication();
        // A single process whose name ends in ":remote" holds this pid, so the application does
        // not run as its main process.
        shadowOf(application.getSystemService(ActivityManager.class)).setProcesses(List.of(
                new ActivityManager.RunningAppProcessInfo(application.getPackageName() + ":remote", Process.myPid(), null)));
        // Cleared first, so a non-empty "once" could only come from this onCreate call.
        application.getSharedPreferences("appInfo", 0).edit().clear().commit();
        application.onCreate();
        assertEquals("modules not set up", "", UtilFile.loadShared(application, "appInfo", "once"));
    }

    @Test
    public void secondLaunchSkipsConsentAndPermissionPassesExtras() {
        // agreed on an earlier run; the app's start then sets up the SDKs
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_info", 0).edit().putBoolean("isAgreed", true).commit();
        XHApplication.in().initDataNeedCheck();
        AppDriver app = new AppDriver();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Welcome.class).putExtra("isSecond", true);
        Welcome welcome = app.launch(Welcome.class, intent);
        // No consent or permission window appears before Main is started.
        assertTrue(app.windows().isEmpty());
        app.follow(Main.class, 30000);

        assertFalse(app.printed.contains("去开启"));
        assertTrue(splashText(welcome.findViewById(R.id.relativelalyout)).startsWith("开屏推广\n广告位887311951;"));
        Main main = (Main) app.top();
        assertTrue(main.getIntent().getBooleanExtra("isSecond", false));
        // The isSecond extra reaches both Main and the activity of its current tab.
        assertTrue(main.getLocalActivityManager().getCurrentActivity().getIntent().getBooleanExtra("isSecond", false));
        noFurtherStart();
    }
}
