/*
 * Exercises ObserverManager's register, notify and unregister paths under Robolectric. Observers
 * registered with AndroidSchedulers.mainThread() get events only once the test idles the main
 * looper, while the others run at once on the notifying thread.
 */
package com.sysaro.observer;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The event bus as a caller uses it: register, notify, unregister. */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Test
    public void eachEventOnceToEachObserverOnItsScheduler() throws InterruptedException {
        List<String> got = Collections.synchronizedList(new ArrayList<String>());
        IObserver onMain = e -> got.add("main " + e.name + " " + e.data + " " + (Looper.myLooper() == Looper.getMainLooper()));
        IObserver onPoster = e -> got.add("poster " + e.name + " " + e.data + " " + Thread.currentThread().getName());
        ObserverManager.registerObserver(onMain, AndroidSchedulers.mainThread(), "t8.one", "t8.two");
        // The blank and null names and the repeated registration add no second delivery: the first
        // notify yields one poster entry.
        ObserverManager.registerObserver(onPoster, "t8.one", "", null);
        ObserverManager.registerObserver(onPoster, "t8.one");

        Thread poster = new Thread(() -> ObserverManager.notify("t8.one", this, 1), "t8-poster");
        poster.start();
        poster.join();
        // Before the looper is idled, only the poster observer has run, synchronously on the
        // thread that called notify.
        assertEquals(Arrays.asList("poster t8.one 1 t8-poster"), got);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("main t8.one 1 true", got.get(1));
        // No observer listens for "t8.other", so nothing is added.
        ObserverManager.notify("t8.other", null, 0);
        ObserverManager.notify("t8.two", null, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main t8.two 2 true"), got.subList(2, got.size()));

        got.clear();
        // Unregistering by name drops every observer of "t8.one", including onMain, while onMain
        // still receives "t8.two".
        ObserverManager.unRegisterObserver("t8.one");
        ObserverManager.notify("t8.one", null, 3);
        ObserverManager.notify("t8.two", null, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("main t8.two 4 true"), got);
        // Unregistering the observer itself removes its remaining name as well, so the list stays
        // at one entry.
        ObserverManager.unRegisterObserver(onMain);
        ObserverManager.notify("t8.two", null, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
