// Stand-in for the Tencent MTA statistics SDK, which is not served: com.tencent.stat.StatService.
// Statistics calls do nothing but log.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * MTA统计入口：页面的 resume/pause 和启动，只写日志(页面事件在 StatConfig.setDebugEnable(true) 时写)。
 */
public class StatService {
    private static final String TAG = "MTA-stand-in";
    /** 本SDK的版本，startStatService 要求的版本不能比它高 */
    private static final String SDK_VERSION = "3.4.7";
    private static Context appContext;

    private StatService() {
    }

    public static void setContext(Application application) {
        appContext = application;
    }

    public static void startStatService(Context context, String appKey, String requiredSdkVersion) throws MtaSDkException {
        if (compareVersion(requiredSdkVersion, SDK_VERSION) > 0) {
            throw new MtaSDkException("MTA SDK " + SDK_VERSION + " is older than the required " + requiredSdkVersion);
        }
        Log.i(TAG, "startStatService appKey=" + appKey + " channel=" + StatConfig.installChannel
                + " sendPeriodMinutes=" + StatConfig.sendPeriodMinutes
                + " context=" + (appContext != null ? appContext : context).getPackageName());
    }

    public static void onResume(Context context) {
        if (StatConfig.debugEnable) {
            Log.d(TAG, "onResume " + context.getClass().getName());
        }
    }

    public static void onPause(Context context) {
        if (StatConfig.debugEnable) {
            Log.d(TAG, "onPause " + context.getClass().getName());
        }
    }

    /**
     * 自动统计所有activity的 resume/pause。
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** 按点分的数字比较两个版本号 */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseInt(pa[i]) : 0;
            int vb = i < pb.length ? parseInt(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
