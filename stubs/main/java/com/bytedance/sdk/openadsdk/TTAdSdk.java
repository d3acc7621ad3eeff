// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTAdSdk.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * SDK入口：init 记下配置，getAdManager 给出创建广告请求的管理器。
 */
public final class TTAdSdk {
    static final String TAG = "Pangle-stand-in";
    private static final TTAdManager adManager = new TTAdManager();
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i(TAG, "init: " + adConfig);
        return adManager;
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** 已经 init 过才能请求广告 */
    static boolean isInitialized() {
        return config != null;
    }
}
