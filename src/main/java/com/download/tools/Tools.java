/*
 * Small platform helpers for the download module: resource lookup by name, a coarse network-type
 * string and ending the process.
 */
package com.download.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

/**
 * 下载模块用到的工具方法
 */
public class Tools {

    /**
     * 按名称取资源 id，找不到时返回 0
     *
     * @param type 资源类型：layout、id、string、drawable ...
     * @param name 资源名
     */
    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * 当前网络类型："wifi"、其他网络为 "mobile"，没有网络时为 "null"
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also reports
        // "null".
        if (info == null || !info.isConnected()) {
            return "null";
        }
        // Any connected type that is not Wi-Fi, ethernet included, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * 结束应用进程
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }
}
