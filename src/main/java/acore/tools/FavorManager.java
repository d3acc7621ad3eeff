/*
 * Gates the favorite feature behind a rate-the-app unlock kept in shared preferences. In showHint,
 * the confirm button stores the current time and opens the rating flow. A later checkFavorUnlock
 * call compares the elapsed time with GoodCommentManager.commentIntervalSeconds and, once enough
 * time has passed, stores "2" as the unlocked flag. isCanFavor returns false only while the online
 * hint switch is on and that flag isn't "2". The singleton itself holds no state.
 */
package acore.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.xh.windowview.XhDialog;

import third.umeng.OnLineParems;
import third.umeng.XHClick;

import xh.basic.tool.UtilFile;

public class FavorManager {
    /**
     * Created on the first getInstance call.
     */
    private static FavorManager instance;
    /**
     * 解锁收藏的统计事件id
     */
    private static String unlockEventId = "ADa_favor_unlock";

    private FavorManager() {

    }

    public static FavorManager getInstance() {
        if (null == instance) {
            instance = new FavorManager();
        }
        return instance;
    }

    /**
     * 收藏是否可收藏，true可收藏，false不可收藏
     */
    public boolean isCanFavor(Context context) {
        String isFavorUnLocked = (String) UtilFile.loadShared(context, FileManager.favorUnlockedName, FileManager.favorUnlockedName); // 2为已解锁，其他为未解锁
        // When the online switch is off, favoring is allowed whatever the stored flag is.
        if (OnLineParems.isShowFavorHint(context) && !"2".equals(isFavorUnLocked)) {//没有解锁
            return false;
        }
        return true;
    }

    public void checkFavorUnlock(Activity activity) {
        //距去评分的时间达到指定秒数则解锁收藏，否则记录解锁失败
        String goTimeStr = (String) UtilFile.loadShared(activity, FileManager.favorGoTimeName, FileManager.favorGoTimeName);
        if (!TextUtils.isEmpty(goTimeStr)) {
            // The stored value is written by showHint as decimal millis; non-numeric text makes
            // parseLong throw.
            long goTime = Long.parseLong(goTimeStr);
            if (goTime > 0) {
                long intervalTime = System.currentTimeMillis() - goTime;
                // Example: an interval of 5 seconds means 5000 ms, so returning after 3 s logs a
                // failure and returning after 6 s unlocks.
                if (intervalTime >= GoodCommentManager.commentIntervalSeconds * 1000) {
                    XHClick.mapStat(activity, unlockEventId, "去解锁", "解锁成功");
                    UtilFile.saveShared(activity, FileManager.favorUnlockedName, FileManager.favorUnlockedName, "2");
                } else {
                    XHClick.mapStat(activity, unlockEventId, "去解锁", "解锁失败");
                }
            }
        }
        // Resets the shared interval to 5 seconds after every check, so another value set
        // elsewhere lasts only until this point.
        GoodCommentManager.commentIntervalSeconds = 5;
    }

    public void showHint(final Context context) {
        final XhDialog dialog = new XhDialog(context);
        dialog.setTitle("亲，五星好评后解锁收藏功能")
                .setMessage("赏个五星好评吧")
                .setCanselButton("暂不收藏", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        XHClick.mapStat(context, unlockEventId, "暂不收藏", "");
                        dialog.cancel();
                    }
                }).setSureButton("去解锁", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //记录去评分的时间，并跳转评分
                UtilFile.saveShared(context, FileManager.favorGoTimeName, FileManager.favorGoTimeName, String.valueOf(System.currentTimeMillis()));
                Tools.goPing(context);
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
