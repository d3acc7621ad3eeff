/*
 * Keeps the server's online parameters in one SharedPreferences file. updateOnlineConfig fetches
 * StringManager.configUrl asynchronously and, on a success flag, passes the first map of the
 * response to saveConfig, which replaces the whole file. getConfigValue reads single keys back, as
 * AppCommon does for randPromotion. A failed request leaves the previous values in place.
 */
package acore.Logic;

import acore.override.XHApplication;
import acore.tools.StringManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilFile;

/**
 * 在线参数：启动时取StringManager.configUrl，成功后把返回的对象的每个键存为SharedPreferences SHARED_NAME中的一项
 * (嵌套的数组/对象存其JSON文本)，third.umeng.OnLineParems从中读取；取失败时保留上次存的
 */
public class OnlineConfig {
    /** 存在线参数的SharedPreferences文件名 */
    public static final String SHARED_NAME = "onlineConfig";

    private static OnlineConfig instance;

    private OnlineConfig() {
    }

    /**
     * Creates the single instance lazily; synchronized so that two threads cannot each create one.
     */
    public static synchronized OnlineConfig getInstance() {
        if (instance == null) {
            instance = new OnlineConfig();
        }
        return instance;
    }

    /**
     * 联网更新在线参数
     */
    public void updateOnlineConfig() {
        final Context context = XHApplication.in();
        ReqInternet.in().doGet(StringManager.configUrl, new InternetCallback(context) {
            @Override
            public void loaded(int flag, String msg, Object data) {
                if (flag >= UtilInternet.FLAG_OK) {
                    saveConfig(context, StringManager.getFirstMap(data));
                }
            }
        });
    }

    /**
     * 用新的在线参数替换存着的
     */
    public static void saveConfig(Context context, Map<String, String> config) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit();
        // Clearing first drops keys the server no longer sends. The clear and the puts take effect
        // together on commit.
        editor.clear();
        for (Map.Entry<String, String> entry : config.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so reads made after this returns see the new set.
        editor.commit();
    }

    /**
     * 存着的在线参数，没有时为""
     */
    public static String getConfigValue(Context context, String key) {
        return (String) UtilFile.loadShared(context, SHARED_NAME, key);
    }
}
