/*
 * Reads the ad configuration, a JSON list of maps, and answers per-scene questions about it: which
 * ad id to use for an ad network type, whether that entry is switched on, and which positions it
 * fills. The list is parsed into cachedAdMaps from OnLineParems.getAdConfig, and the lookups fall
 * back to the bundled copy from LocalAdHelper when that parse yields an empty list. Later calls
 * reuse the cache until it is empty. Only the first map is read: its "isShow" must be "2" before
 * any scene is consulted, and each scene value is itself a JSON list that getAdList turns into
 * AdBean entries, matched by type against the requested rule.
 */
package third.ad.tools;

import acore.override.XHApplication;
import acore.tools.CollectionsUtil;

import amodule.model.AdBean;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import third.umeng.OnLineParems;

import xh.basic.tool.UtilString;

/**
 * 功能描述  控制所有广告配置
 */

public class AdConfigTools {
    /**
     * Type strings compared with AdBean.getType(); each lookup returns data from the first scene
     * entry whose type equals the rule passed in.
     */
    public final static String TYPE_GDT = "gdt";
    public final static String TYPE_TT = "tt";

    /**
     * switchState starts at this value, which makes isShowAd defer to the configured switch; any
     * other value makes isShowAd return true.
     */
    private final String CANCEL_SWITCH = "cancel";
    private String switchState = CANCEL_SWITCH;
    /**
     * Parsed configuration shared by all lookups; null or empty means it still has to be loaded,
     * and each lookup reloads it in that case.
     */
    private ArrayList<Map<String, String>> cachedAdMaps;

    private AdConfigTools() {
    }

    private static volatile AdConfigTools instance;

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a half-built
     * instance.
     */
    public static AdConfigTools getInstance() {
        if (instance == null) {
            synchronized (AdConfigTools.class) {
                if (instance == null) {
                    instance = new AdConfigTools();
                }
            }
        }
        return instance;
    }

    /**
     * Copies the network keys from the first config map into GdtAdTools and TTAdTools. An empty
     * value is skipped, so the existing key stays. Unlike the lookups, this method does not fall
     * back to the bundled config, so with no online config both keys keep their current values.
     */
    public void initADAppId(Context context) {
        if (cachedAdMaps == null || cachedAdMaps.size() <= 0) {
            cachedAdMaps = UtilString.getListMapByJson(OnLineParems.getAdConfig(context));
        }
        if (cachedAdMaps != null && !cachedAdMaps.isEmpty()) {
            Map<String, String> map = cachedAdMaps.get(0);
            if (!TextUtils.isEmpty(map.get("gdtAdKey"))) {
                GdtAdTools.gdtAdKey = map.get("gdtAdKey");  //初始化ADKEY
            }
            if (!TextUtils.isEmpty(map.get("TTAdKey"))) {
                TTAdTools.ttAdKey = map.get("TTAdKey");  //初始化ADKEY
            }
        }
    }

    /**
     * Returns the ad id of the first entry in scene keyScene whose type equals rule. It returns
     * null when the config is empty, the global isShow is not "2", or no entry matches. Example:
     * with isShow "2" and scene entries of types gdt then tt, rule "tt" returns the second entry's
     * id.
     */
    public String getAdIdData(Context context, String keyScene, @AdType String rule) {
        if (cachedAdMaps == null || cachedAdMaps.isEmpty()) {
            Log.i("zyj", "新的数据");
            cachedAdMaps = UtilString.getListMapByJson(OnLineParems.getAdConfig(context));
            if (cachedAdMaps == null || cachedAdMaps.isEmpty()) {
                cachedAdMaps = LocalAdHelper.getInstance().getAdMaps();
            }
        }
        if (cachedAdMaps == null || cachedAdMaps.size() <= 0) {
            return null;
        }
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            return null;
        }

        // "2" is the only value that enables the scene lookup; any other value, or a missing key,
        // gives null.
        if ("2".equals(cachedAdMaps.get(0).get("isShow"))) {
            List<AdBean> list = getAdList(UtilString.getListMapByJson(cachedAdMaps.get(0).get(keyScene)));
            // Null beans are skipped and the first match wins, so later entries of the same type
            // are ignored.
            for (AdBean bean : list) {
                if (bean == null) {
                    continue;
                }
                if (TextUtils.equals(rule, bean.getType())) {
                    return bean.getAdId();
                }
            }
        }
        return null;
    }

    @NonNull
    public static List<AdBean> getAdList(List<Map<String, String>> list) {
        List<AdBean> adList = new ArrayList<>();
        if (list != null) {
            for (Map<String, String> map : list) {
                adList.add(AdBean.mapFormat(map));
            }
        }
        return adList;
    }

    /**
     * Same lookup as getAdIdData, but it returns the matched entry's own isShow flag; isShowAd
     * treats "2" as on.
     */
    public String getAdConfigSwitch(Context context, String keyScene, @AdType String rule) {
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            Log.i("zyj", "新的数据");
            cachedAdMaps = UtilString.getListMapByJson(OnLineParems.getAdConfig(context));
            if (cachedAdMaps.isEmpty()) {
                cachedAdMaps = LocalAdHelper.getInstance().getAdMaps();
            }
        }
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            return null;
        }

        if ("2".equals(cachedAdMaps.get(0).get("isShow"))) {
            List<AdBean> list = getAdList(UtilString.getListMapByJson(cachedAdMaps.get(0).get(keyScene)));
            for (AdBean bean : list) {
                if (bean == null) {
                    continue;
                }
                if (TextUtils.equals(rule, bean.getType())) {
                    return bean.getIsShow();
                }
            }

        }
        return null;
    }

    /**
     * Returns the positions of the first matching entry that has a position list. Every failure
     * case returns an empty array rather than null. An entry of the right type with no positions
     * is passed over, and the search goes on.
     */
    public String[] getAdOpenArr(Context context, String keyScene, @AdType String rule) {
        String[] data = new String[0];
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            Log.i("zyj", "新的数据");
            cachedAdMaps = UtilString.getListMapByJson(OnLineParems.getAdConfig(context));
            if (CollectionsUtil.isEmpty(cachedAdMaps)) {
                cachedAdMaps = LocalAdHelper.getInstance().getAdMaps();
            }
        }
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            return data;
        }

        if ("2".equals(cachedAdMaps.get(0).get("isShow"))) {
            List<AdBean> list = getAdList(UtilString.getListMapByJson(cachedAdMaps.get(0).get(keyScene)));
            for (AdBean bean : list) {
                if (bean == null) {
                    continue;
                }
                if (TextUtils.equals(rule, bean.getType()) && bean.getPosition() != null) {
                    data = bean.getPosition().toArray(new String[bean.getPosition().size()]);
                    break;
                }
            }
        }
        return data;
    }


    @Nullable
    public String getAdConfigValue(String key, @Nullable String defaultValue) {
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            initConfigData();
        }
        if (!CollectionsUtil.isEmpty(cachedAdMaps) && cachedAdMaps.get(0).containsKey(key)) {
            return cachedAdMaps.get(0).get(key);
        }
        return defaultValue;
    }

    /**
     * Returns every entry of the scene, with no filter by type; if there is no config, the result
     * is an empty list.
     */
    public List<AdBean> getAdListByTag(String keyScene) {
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            initConfigData();
        }
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            return new ArrayList<>();
        }
        return getAdList(UtilString.getListMapByJson(cachedAdMaps.get(0).get(keyScene)));
    }

    /**
     * Loads the cache the same way as the lookups, but with the application context, for callers
     * that have no Context.
     */
    public void initConfigData() {
        if (CollectionsUtil.isEmpty(cachedAdMaps)) {
            Log.i("zyj", "新的数据");
            cachedAdMaps = UtilString.getListMapByJson(OnLineParems.getAdConfig(XHApplication.in()));
            if (cachedAdMaps.isEmpty()) {
                cachedAdMaps = LocalAdHelper.getInstance().getAdMaps();
            }
        }
    }

    /**
     * While switchState is CANCEL_SWITCH, the result follows the scene entry's isShow: true only
     * for "2", and false also when no entry is found. Otherwise every call returns true.
     */
    public boolean isShowAd(Context context, String keyScene, @AdType String type) {
        if (switchState.equals(CANCEL_SWITCH)) {
            if ("2".equals(getAdConfigSwitch(context, keyScene, type))) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    @interface AdType {
    }
}
