package com.garretix.homecoke;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import amodule.activity.main.Main;
import com.garretix.homecoke.testing.AppDriver;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the app as Android would, with the stub API server up: Robolectric creates XHApplication from the
 * manifest, then the launcher activity Welcome is created and shown. The runner prints what the screen shows,
 * taps "同意" on the consent dialog, "去开启" on the permission explanation and "allow" on each permission question,
 * follows the activities the app starts (Welcome → Main) and prints Main with the home tab's menus.
 * Run: {@code mvn test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Runs before Robolectric creates the application, so its first requests already reach the stub. */
    @BeforeClass
    public static void startServer() {
        System.out.println("stub server on 127.0.0.1:" + StubServer.start());
    }

    @Test
    public void start() {
        AppDriver app = new AppDriver();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        app.launch(Welcome.class, null);
        app.printScreen("launch");

        app.tap("同意");
        app.follow(Main.class, 30000);

        app.printScreen("after start");
        System.out.println("stub server answered " + StubServer.requestCount() + " requests, the latest:");
        for (String request : StubServer.requests()) {
            System.out.println("  " + request);
        }
        assertEquals(Main.class, app.top().getClass());
        // The home tab lists the server's menus (caidanList); MainHomePageNew rewrites num as "#n道菜谱#".
        boolean menusShown = false;
        for (String text : app.printed) {
            menusShown |= text.matches(".*#\\d+道菜谱#.*");
        }
        assertTrue("home tab shows the menus from the stub server", menusShown);
    }
}
