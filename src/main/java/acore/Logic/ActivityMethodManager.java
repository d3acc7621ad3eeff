/*
 * Forwards an activity's options-menu and pause/resume hooks to Umeng statistics. onResume builds
 * the page name from the activity's simple class name and pageType, then starts page and session
 * timing. onPause ends both, using the name that onResume stored, so it relies on onResume having
 * run first.
 */
package acore.Logic;

import android.app.Activity;
import android.view.Menu;

import com.umeng.analytics.MobclickAgent;

/**
 * 页面的统一处理：选项菜单，以及交给友盟的页面统计(页面名为Activity的类名)
 */
public class ActivityMethodManager {
    private Activity activity;
    private String pageName;

    public ActivityMethodManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 页面都不用选项菜单
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    /**
     * 页面显示：开始页面统计和使用时长统计
     * @param pageType 页面访问方式(MainBaseActivity的pageType、BaseActivity的level)，作为页面统计的页面名后缀，
     *                 同一类的页面从不同入口进入时分开统计
     */
    public void onResume(int pageType) {
        // Example: an activity class named DishDetail that resumes with pageType 2 is counted as
        // "DishDetail_2".
        pageName = activity.getClass().getSimpleName() + "_" + pageType;
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(activity);
    }

    /**
     * 页面离开：结束onResume开始的统计
     */
    public void onPause() {
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(activity);
    }
}
