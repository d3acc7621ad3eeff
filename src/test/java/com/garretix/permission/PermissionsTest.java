/*
 * Drives PermissionsManager inside its host PermissionActivity under Robolectric and checks what
 * the host hands back and which dialog sections show. Each test launches the host through
 * AppDriver, either bare or with the intent that PermissionUtils.request() queued. It then plays
 * the user: tapping the explanation's "去开启", answering each system question through answer(), and
 * reading the finishing host's result through result(). Grants live in the application's shadow,
 * so permissions granted before launch decide whether any question is asked at all. The stub
 * server is started once for the class so that settle() can wait on the app's requests.
 */
package com.garretix.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.garretix.homecoke.R;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import acore.permission.PermissionActivity;
import acore.permission.PermissionUtils;
import stubserver.StubServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** PermissionsManager in its host PermissionActivity, the way PermissionUtils (Welcome) opens it. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsTest {
    /**
     * The two permissions the host asks about; the tests expect one system question each, PHONE
     * first, then STORAGE.
     */
    static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * JUnit makes a new instance for each test, so every test gets its own driver with an empty
     * task list.
     */
    final AppDriver app = new AppDriver();
    /**
     * Its shadow holds the granted permissions and the activities the app asked to start.
     */
    final Application ctx = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /** The user answers the system question for the one permission asked; "deny" with or without "don't ask again". */
    void answer(String permission, boolean grant, boolean askAgain) {
        // Comparing as lists checks that exactly this one permission was asked in the question;
        // with no request at all, reading requestedPermissions fails with a NullPointerException.
        ShadowActivity.PermissionsRequest request = shadowOf(app.top()).getLastRequestedPermission();
        assertEquals(asList(permission), asList(request.requestedPermissions));
        if (grant) {
            // The grant is made before the callback so that a permission check run inside
            // onRequestPermissionsResult already sees it.
            shadowOf(ctx).grantPermissions(permission);
        }
        // After a denial, rationale true means "ask again later" and false means "don't ask
        // again"; the manager picks its follow-up dialog from this.
        shadowOf(ctx.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
        app.top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        AppDriver.settle();
    }

    /** The result PermissionsManager gave its host: granted, finish. */
    static List<Boolean> result(Activity host) {
        // result() is only meaningful once the manager has finished the host; every outcome
        // checked here uses REQUEST_CODE_SETTINGS as the result code.
        assertTrue(host.isFinishing());
        assertEquals(PermissionsManager.REQUEST_CODE_SETTINGS, shadowOf(host).getResultCode());
        Intent data = shadowOf(host).getResultIntent();
        // Returns [granted, finish]; a missing extra reads as false.
        return asList(data.getBooleanExtra(PermissionsManager.EXTRA_RESULT_DATA, false),
                data.getBooleanExtra(PermissionsManager.EXTRA_FINISH, false));
    }

    static boolean shown(Dialog dialog, int id) {
        // A missing view id would throw here instead of returning false.
        return dialog.isShowing() && dialog.findViewById(id).isShown();
    }

    @Test
    public void grantedFinishesGranted() {
        // With both already granted, the host asks nothing and finishes at once with [true,
        // false].
        shadowOf(ctx).grantPermissions(PHONE, STORAGE);
        Activity host = app.launch(PermissionActivity.class, null);
        assertNull(shadowOf(host).getLastRequestedPermission());
        assertEquals(asList(true, false), result(host));
    }

    /** Asks as Welcome does; the callback's answers are collected in the list returned. */
    static List<String> requestAsWelcome() {
        // request() queues a start of PermissionActivity, which the caller fetches with
        // getNextStartedActivity(); the callback adds "granted" or "denied" to the returned list.
        List<String> result = new ArrayList<>();
        PermissionUtils.permission("READ_PHONE_STATE", "STORAGE").callback(new PermissionUtils.SimpleCallback() {
            public void onGranted() { result.add("granted"); }
            public void onDenied() { result.add("denied"); }
        }).request();
        return result;
    }

    @Test
    public void allowingBothAnswersGranted() {
        List<String> result = requestAsWelcome();
        // Launching with the queued intent ties the host to the callback above.
        Activity host = app.launch(PermissionActivity.class, shadowOf(ctx).getNextStartedActivity());
        assertTrue(app.tap("去开启"));
        answer(PHONE, true, true);
        answer(STORAGE, true, true);
        // Both allowed: the host finishes with [true, false] and the callback fires once with
        // "granted".
        assertEquals(asList(true, false), result(host));
        assertEquals(asList("granted"), result);
    }

    @Test
    public void refusalShowsRequestDialogThenDenyPath() {
        List<String> result = requestAsWelcome();
        Activity host = app.launch(PermissionActivity.class, shadowOf(ctx).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both rows are listed because neither permission is granted yet.
        assertTrue(shown(dialog, R.id.ll_read_phone) && shown(dialog, R.id.ll_write_storage));
        assertTrue(app.tap("去开启"));
        // Denied with rationale true, so the dialog switches to its "open them again" section
        // rather than to settings.
        answer(PHONE, false, true);
        answer(STORAGE, false, true);
        // refused, not for good: asked to open them again
        assertTrue(shown(dialog, R.id.ll_permission_container));
        // The close icon asks for confirmation; "取消" keeps the dialog open, and only the second
        // close followed by "确定" ends with [false, true] and "denied".
        dialog.findViewById(R.id.close_img).performClick();
        assertTrue(app.tap("取消"));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.close_img).performClick();
        assertTrue(app.tap("确定"));
        assertEquals(asList(false, true), result(host));
        assertEquals(asList("denied"), result);
    }

    @Test
    public void dontAskAgainLeadsToSettingsAndIsRemembered() {
        Activity host = app.launch(PermissionActivity.class, null);
        assertTrue(app.tap("去开启"));
        // Rationale false makes each denial permanent, so the dialog leads to the app's settings
        // page instead.
        answer(PHONE, false, false);
        answer(STORAGE, false, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog, R.id.ll_permission_no_reminder_container) && !shown(dialog, R.id.ll_permission_container));
        assertTrue(app.tap("去开启"));
        Intent settings = shadowOf(host).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.garretix.homecoke", settings.getDataString());
        assertEquals(asList(false, true), result(host));

        // the next time: no system question, straight to settings; a permission granted since then is not listed
        shadowOf(ctx).grantPermissions(PHONE);
        Activity again = app.launch(PermissionActivity.class, null);
        assertNull(shadowOf(again).getLastRequestedPermission());
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(shown(dialog, R.id.ll_no_reminder_write_storage) && !shown(dialog, R.id.ll_no_reminder_read_phone));
    }

    @Test
    public void backFinishesNotGranted() {
        // STORAGE alone is missing, so the dialog shows; Back finishes the host as not granted.
        shadowOf(ctx).grantPermissions(PHONE);
        Activity host = app.launch(PermissionActivity.class, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.onBackPressed();
        assertEquals(asList(false, true), result(host));
    }
}
