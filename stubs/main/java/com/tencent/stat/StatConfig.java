// Stand-in for the Tencent MTA statistics SDK, which is not served: com.tencent.stat.StatConfig.
package com.tencent.stat;

import android.content.Context;

/**
 * MTA的设置：调试日志、安装渠道、上报间隔。统计只记日志，这些值出现在 StatService 的日志里。
 */
public class StatConfig {
    static boolean debugEnable = false;
    static String installChannel = "";
    static int sendPeriodMinutes = 1;

    private StatConfig() {
    }

    /** 打开后每个页面事件都写日志 */
    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static void setInstallChannel(Context context, String channel) {
        installChannel = channel;
    }

    public static void setSendPeriodMinutes(int minutes) {
        sendPeriodMinutes = minutes;
    }
}
