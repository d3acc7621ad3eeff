package com.garretix.homecoke.testing;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import third.ad.tools.AdConfigTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric as Android and a user would: starts the activities the app starts, answers
 * permission questions, taps shown texts, idles the main looper while the stub server answers, prints screens.
 */
public class AppDriver {

    /** The activities started so far, the top one last (what Android's task would hold). */
    public final List<ActivityController<? extends Activity>> task = new ArrayList<>();
    private final List<ShadowActivity.PermissionsRequest> answered = new ArrayList<>();
    /** The activity follow() waits for; it is printed once it has settled, the others when they start. */
    private Class<? extends Activity> target;
    /** Every text printed, for the checks at the end. */
    public final List<String> printed = new ArrayList<>();

    // ------------------------------------------------------------------ driving the app

    public Activity top() {
        return task.get(task.size() - 1).get();
    }

    /** Creates and shows an activity (the launcher, or the screen a test starts from) as the first of the task. */
    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        task.add(controller.setup());
        settle();
        return controller.get();
    }

    /**
     * Runs the main looper (and its clock) while the app works: until the server got no request for 800 ms and
     * the looper has nothing due, at most 15 s.
     */
    public static void settle() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        int seen = -1;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(100));
            int served = StubServer.requestCount();
            if (served != seen) {
                seen = served;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 800 && main.isIdle()) {
                return;
            }
            sleep(50);
        }
    }

    /**
     * Lets time pass (up to maxMillis of the app's clock) and does what Android and a user would: starts the
     * activities the app starts (pausing the one below, and stopping it unless the new one is translucent), taps the permission explanation's
     * 去开启 and allows requested permissions, and closes finished activities, resuming the one below; until an
     * activity of the given class is on top.
     */
    public void follow(Class<? extends Activity> target, long maxMillis) {
        this.target = target;
        Application app = RuntimeEnvironment.getApplication();
        for (long waited = 0; waited <= maxMillis; waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // Android's own screens, e.g. the permission question answered below
                System.out.println(">>> system screen " + next.getAction());
                continue;
            }
            if (next != null) {
                startActivity(next);
                continue;
            }
            ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
            if (request != null && !answered.contains(request)) {
                answered.add(request);
                allow(top(), request);
                continue;
            }
            // The permission explanation (PermissionsManager) before each system permission question.
            if (tap("去开启")) {
                continue;
            }
            if (top().isFinishing() && task.size() > 1) {
                ActivityController<? extends Activity> finished = task.remove(task.size() - 1);
                System.out.println(">>> " + finished.get().getClass().getSimpleName() + " finished");
                finished.pause().stop().destroy();
                task.get(task.size() - 1).restart().resume().topActivityResumed(true);
                settle();
                continue;
            }
            if (target.isInstance(top())) {
                settle();
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        String name = intent.getComponent().getClassName();
        System.out.println(">>> start " + name);
        ActivityController<? extends Activity> below = task.get(task.size() - 1);
        below.pause();
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
            task.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started an activity that does not exist: " + name, e);
        }
        TypedArray theme = top().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (!theme.getBoolean(0, false) || below.get().isFinishing()) {
            below.stop();
        }
        theme.recycle();
        if (below.get().isFinishing()) {
            task.remove(below);
            below.destroy();
        }
        settle();
        if (!target.isInstance(top())) {
            printScreen("started " + name);
        }
    }

    /** The user taps "allow" on the system permission dialog. */
    private static void allow(Activity activity, ShadowActivity.PermissionsRequest request) {
        System.out.println(">>> allow " + Arrays.toString(request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    /** The user taps the shown button with this text (in a dialog or on the top activity); false when none shows. */
    public boolean tap(String label) {
        List<View> roots = windows();
        roots.add(top().getWindow().getDecorView());
        View view = find(roots, label);
        if (view == null) {
            return false;
        }
        System.out.println(">>> tap \"" + label + "\"");
        view.performClick();
        settle();
        return true;
    }

    /** The shown TextView (in any window) with this text, as a tap reaches it (its clickable parent); null when none. */
    public static View find(String text) {
        return find(WindowManagerGlobal.getInstance().getWindowViews(), text);
    }

    private static View find(List<View> roots, String text) {
        List<View> texts = new ArrayList<>();
        for (View root : roots) {
            collectTexts(root, texts);
        }
        for (View view : texts) {
            if (((TextView) view).getText().toString().trim().equals(text) && view.isShown()) {
                return clickable(view);
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<View> texts) {
        if (view instanceof TextView) {
            texts.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable()) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return v != null ? v : view;
    }

    // ------------------------------------------------------------------ printing

    /** The shown windows that are not an activity's own (dialogs, popups). */
    public List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            boolean activityWindow = false;
            for (ActivityController<? extends Activity> controller : task) {
                activityWindow |= controller.get().getWindow().peekDecorView() == root;
            }
            if (!activityWindow && root.isShown()) {
                windows.add(root);
            }
        }
        return windows;
    }

    public void printScreen(String when) {
        Activity top = top();
        System.out.println("==== " + when + ": " + top.getClass().getName());
        printTree(top.getWindow().getDecorView(), "  ");
        for (View window : windows()) {
            Object title = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle() : window.getClass().getSimpleName();
            System.out.println("  ---- window over it: " + title);
            printTree(window, "    ");
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  ---- toast: " + toast);
        }
    }

    /** Visible TextViews' texts (with the view's id name), and the rows of lists further down (scrolling). */
    private void printTree(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + idName(view) + text.toString().replace('\n', ' '));
                printed.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTree(group.getChildAt(i), indent);
            }
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            if (adapter != null) {
                for (int p = list.getFirstVisiblePosition() + list.getChildCount(); p < adapter.getCount(); p++) {
                    View row = adapter.getView(p, null, list);
                    if (row != null && row.getParent() == null) {
                        printTree(row, indent + "(row " + p + ") ");
                    }
                }
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return "";
        }
        try {
            return "[" + view.getResources().getResourceEntryName(view.getId()) + "] ";
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    /** The next activity the app asked to start, which must be of this class. */
    public static Intent started(Class<?> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The text the app last handed to Android's share (ACTION_SEND, maybe inside a chooser). */
    public static String shared() {
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (Intent.ACTION_CHOOSER.equals(send.getAction())) {
            send = send.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    public static String text(View textView) {
        return ((TextView) textView).getText().toString();
    }

    /** Runs the main looper while the app works on other threads, until done holds (at most 30 s of its clock). */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Scrolls the list to its last row and taps the footer button below it. */
    public void more(AdapterView<?> list, String label) {
        list.setSelection(list.getCount() - 2);
        settle();
        assertTrue(label, tap(label));
    }

    /**
     * Stores the online ad config (null: none) where OnlineConfig keeps it, once the start's getConf answer (which
     * replaces it) is in, and lets AdConfigTools read it afresh as a new process would.
     */
    public static void adConfig(String config) throws Exception {
        settle();
        RuntimeEnvironment.getApplication().getSharedPreferences("onlineConfig", 0).edit().putString("adConfig", config).commit();
        java.lang.reflect.Field instance = AdConfigTools.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
