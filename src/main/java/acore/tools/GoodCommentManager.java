package acore.tools;

/**
 * 好评引导
 */
public class GoodCommentManager {
    /**
     * 去评分后至少隔多少秒回到应用才算评过分(FavorManager据此解锁收藏)
     */
    public static int commentIntervalSeconds = 5;
}
