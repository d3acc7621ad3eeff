/*
 * Routes links and provides small list and promotion helpers. openUrl sends http(s) links to
 * WebActivity; for any other link, getAppLinkIntent turns "Name.app?k=v" into an Intent for an
 * Activity class that it finds by reflection in the listed packages, with each query pair
 * URL-decoded into a String extra. saveRandPromotionData reads the randPromotion online parameter
 * through OnlineConfig, picks one entry at random and stores it as JSON text. scorllToIndex moves
 * a ListView only when the target row is off screen.
 */
package acore.Logic;

import acore.tools.FileManager;

import amodule.activity.WebActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ListView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * 应用的公共逻辑：打开链接、随机推广数据、列表滚动
 */
public class AppCommon {
    /** 应用内链接的后缀："页面类名.app?参数=值&参数=值" */
    private static final String APP_LINK_SUFFIX = ".app";
    /** 应用内链接的页面所在的包 */
    private static final String[] ACTIVITY_PACKAGES = {"amodule.activity.", "amodule.activity.main."};

    /**
     * 打开链接：http(s)在WebActivity中打开；应用内链接(如"DishDetail.app?code=1001")打开amodule中的那个页面，
     * 参数都作为String的extra传入；其它的不处理
     */
    public static void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            WebActivity.startActiivty(activity, "", url);
            return;
        }
        Intent intent = getAppLinkIntent(activity, url);
        if (intent != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * 应用内链接对应的Intent，不是应用内链接或找不到页面时为null
     */
    private static Intent getAppLinkIntent(Context context, String url) {
        String path = url;
        String query = "";
        // The link is split at the first '?'. For "DishDetail.app?code=1001&from=home" the path is
        // "DishDetail.app" and the query is "code=1001&from=home". Without a '?' the query stays
        // "" and the intent gets no extras.
        int queryIndex = url.indexOf('?');
        if (queryIndex >= 0) {
            path = url.substring(0, queryIndex);
            query = url.substring(queryIndex + 1);
        }
        if (!path.endsWith(APP_LINK_SUFFIX)) {
            return null;
        }
        // Removing the suffix turns "DishDetail.app" into "DishDetail". That name is tried as
        // amodule.activity.DishDetail first, then as amodule.activity.main.DishDetail.
        String name = path.substring(0, path.length() - APP_LINK_SUFFIX.length());
        Class<?> activityClass = null;
        for (String pkg : ACTIVITY_PACKAGES) {
            try {
                Class<?> cls = Class.forName(pkg + name);
                // A class that exists but is not an Activity is skipped, and the next package is
                // tried.
                if (Activity.class.isAssignableFrom(cls)) {
                    activityClass = cls;
                    break;
                }
            } catch (ClassNotFoundException e) {
                // 不在这个包中
            }
        }
        if (activityClass == null) {
            return null;
        }
        Intent intent = new Intent(context, activityClass);
        for (String pair : query.split("&")) {
            // Empty pieces come from an empty query or from doubled or trailing '&', as in
            // "a=1&&b=2".
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            // A piece without '=' becomes a key with an empty value. Only the first '=' splits the
            // piece, so "k=a=b" gives the value "a=b".
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            intent.putExtra(decode(key), decode(value));
        }
        return intent;
    }

    /**
     * Returns the text unchanged when it holds a malformed percent escape, so one bad pair does
     * not stop the intent from being built.
     */
    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * 从在线参数的推广列表(randPromotion)中随机选一条，保存到FileManager.randPromotionConfigName；没有推广时清空
     */
    public static void saveRandPromotionData(Context context) {
        ArrayList<Map<String, String>> list = UtilString.getListMapByJson(
                OnlineConfig.getConfigValue(context, "randPromotion"));
        String data = "";
        if (!list.isEmpty()) {
            // nextInt(size) yields 0 to size-1, so every entry is equally likely; with three
            // entries each has a one-in-three chance.
            Map<String, String> map = list.get(new Random().nextInt(list.size()));
            data = new org.json.JSONObject(map).toString();
        }
        // An empty list saves "", which overwrites any promotion saved earlier.
        UtilFile.saveShared(context, FileManager.randPromotionConfigName, FileManager.randPromotionConfigName, data);
    }

    /**
     * 列表滚动到index：index不在可见范围时把它放到最上面
     */
    public static void scorllToIndex(ListView listView, int index) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // A row that is already visible is left alone so the list does not jump. When no rows are
        // laid out, the visible range says nothing, so the selection is set anyway.
        if (index < first || index > last || listView.getChildCount() == 0) {
            listView.setSelection(index);
        }
    }
}
