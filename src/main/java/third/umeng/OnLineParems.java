/*
 * Reads four named values from OnlineConfig's saved online configuration: three come back as raw
 * text, and one is a flag.
 */
package third.umeng;

import acore.Logic.OnlineConfig;

import android.content.Context;

/**
 * 线上参数：acore.Logic.OnlineConfig 启动时拉取并保存的配置，没有拉到时给出默认值
 */
public class OnLineParems {

    /**
     * 广告配置(JSON数组文本，格式同 assets/AdConfig.json)；没有时为""，AdConfigTools 改用本地配置
     */
    public static String getAdConfig(Context context) {
        return OnlineConfig.getConfigValue(context, "adConfig");
    }

    /**
     * "更多"页的推广项(JSON数组文本 [{title, imageurl, url, isShow}])；没有时为""，不加推广项
     */
    public static String getMoreADData(Context context) {
        return OnlineConfig.getConfigValue(context, "moreAD");
    }

    /**
     * 友盟备用appkey；没有时为""，用资源里的 umeng_appkey
     */
    public static String getUmengBack(Context context) {
        return OnlineConfig.getConfigValue(context, "umengBack");
    }

    /**
     * 收藏前是否先提示好评解锁："1"为提示；没有配置时不提示
     */
    public static boolean isShowFavorHint(Context context) {
        // The flag is true only for exactly "1"; comparing from the literal keeps a missing or
        // null value false instead of throwing.
        return "1".equals(OnlineConfig.getConfigValue(context, "isShowFavorHint"));
    }
}
