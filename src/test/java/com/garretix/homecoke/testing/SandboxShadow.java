package com.garretix.homecoke.testing;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fix of the test host, not app code: on SDK 35 ActivityThread asks the SDK-sandbox authority whether an intent
 * starts a sandbox activity, which fails under Robolectric when LocalActivityManager (Main's tab pages) starts
 * a child activity. No intent of this app is an SDK-sandbox one. Named in robolectric.properties (shadows=).
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class SandboxShadow {

    @Implementation
    protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
        return false;
    }
}
