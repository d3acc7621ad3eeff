/*
 * Checks PrivacyManager's consent dialog, both as Welcome shows it on a first start and as a
 * caller builds it with its own listeners. Links are followed by taking the ClickableSpans out of
 * privacy_content's text and calling onClick directly, while buttons are tapped by their label
 * through AppDriver. checkShowEnable reports whether consent is still due, and in these tests only
 * "同意" clears it; "不同意" and "退出应用" leave it due.
 */
package com.privacylib;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.garretix.homecoke.R;
import com.garretix.homecoke.Welcome;
import com.garretix.homecoke.testing.AppDriver;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import amodule.activity.WebActivity;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * Spans come back in text order: index 0 opens the user agreement and index 1 the privacy
     * page, as the URLs checked below show.
     */
    private static ClickableSpan[] links(Dialog dialog) {
        TextView content = dialog.findViewById(R.id.privacy_content);
        return ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
    }

    /** First launch: the links open their pages alone (Main is not reached before consent); 同意 is kept for the next start. */
    @Test
    public void welcomeConsent() {
        // In a fresh application state no consent is stored yet.
        assertTrue(PrivacyManager.checkShowEnable(app));
        AppDriver driver = new AppDriver();
        driver.launch(Welcome.class, null);
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.privacy_content);

        links(consent)[0].onClick(content);
        // Each link starts WebActivity; started() takes that intent off the queue and asserts its
        // class, so the next check sees only later starts.
        assertEquals("file:///android_asset/user_agreement.html", AppDriver.started(WebActivity.class).getStringExtra(WebActivity.KEY_URL));
        links(consent)[1].onClick(content);
        assertTrue(AppDriver.started(WebActivity.class).getStringExtra(WebActivity.KEY_URL).startsWith("http://appweb.example/vip/userPrivacy?"));
        // Nothing else was started: Welcome goes no further while the dialog waits.
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(driver.tap("同意"));
        assertFalse(PrivacyManager.checkShowEnable(app));

        // the next start asks no more
        driver.launch(Welcome.class, null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(PrivacyManager.checkShowEnable(driver.top()));
    }

    /** The dialog's listeners, and without a negative listener the default warning whose 退出应用 closes the page. */
    @Test
    public void listenersAndDefaultNegative() {
        AppDriver driver = new AppDriver();
        // A plain Activity as host, so the dialog is tested without Welcome's own flow.
        Activity activity = driver.launch(Activity.class, null);
        final List<String> calls = new ArrayList<>();
        PrivacyManager manager = new PrivacyManager(activity);
        manager.setUserTextClickListener(() -> calls.add("user"));
        manager.setPrivacyTextClickListener(() -> calls.add("privacy"));
        manager.setOnNegativeClickListener(() -> calls.add("negative"));
        manager.showPrivacyDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The privacy link is clicked first, so the calls list shows the listeners firing in click
        // order rather than span order.
        links(dialog)[1].onClick(dialog.findViewById(R.id.privacy_content));
        links(dialog)[0].onClick(dialog.findViewById(R.id.privacy_content));
        assertTrue(driver.tap("不同意"));
        // With a negative listener set, "不同意" only calls it and dismisses the dialog; consent
        // stays due.
        assertEquals(List.of("privacy", "user", "negative"), calls);
        assertFalse(dialog.isShowing());
        assertTrue(PrivacyManager.checkShowEnable(activity));

        // Without a negative listener, "不同意" opens the default warning, whose "退出应用" finishes the
        // activity.
        new PrivacyManager(activity).showPrivacyDialog();
        assertTrue(driver.tap("不同意"));
        assertTrue(driver.tap("退出应用"));
        assertTrue(activity.isFinishing());
        assertTrue(PrivacyManager.checkShowEnable(activity));
    }
}
