/*
 * Copies app-level settings into BasicConf's static fields for the basic library; init must run at
 * startup, before the library reads them.
 */
package plug.basic;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import acore.override.XHApplication;
import xh.basic.BasicConf;

/**
 * 基础库(xh.basic)的应用配置
 */
public class XHConf {

    /**
     * 应用启动时调用：给基础库应用的Context，调试开关随应用是否可调试，日志tag用应用的tag
     */
    public static void init(Context context) {
        // The application context is stored, so an Activity passed in is not kept alive by the
        // library.
        BasicConf.context = context.getApplicationContext();
        BasicConf.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        BasicConf.logTag = XHApplication.appTag;
    }
}
