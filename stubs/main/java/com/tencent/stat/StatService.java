// Stand-in for the Tencent MTA statistics SDK, which is not served: com.tencent.stat.StatService.
// Statistics calls do nothing but log.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

/**
 * MTA统计入口：页面的 resume/pause 和启动，只写日志(页面事件在 StatConfig.setDebugEnable(true) 时写)。
 */
public class StatService {
    private static final String TAG = "MTA-stand-in";

    private StatService() {
    }

    public static void setContext(Application application) {
        Log.i(TAG, "setContext " + application.getPackageName());
    }

    /**
     * Only logs; MTA starts reporting here and may throw MtaSDkException.
     */
    public static void startStatService(Context context, String appKey, String requiredSdkVersion) throws MtaSDkException {
        Log.i(TAG, "startStatService appKey=" + appKey + " sdk>=" + requiredSdkVersion + " channel=" + StatConfig.installChannel
                + " sendPeriodMinutes=" + StatConfig.sendPeriodMinutes);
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
     * 自动统计所有activity的 resume/pause；页面已自己调用 onResume/onPause，这里只记下。
     */
    public static void registerActivityLifecycleCallbacks(Application application) {
        // Registers nothing; MTA hooks each activity's resume and pause.
        Log.i(TAG, "registerActivityLifecycleCallbacks");
    }
}
