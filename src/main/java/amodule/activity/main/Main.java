/*
 * A tab host with three bottom tabs, each a child Activity started through the
 * LocalActivityManager; the child's window decor view is placed in the content area. Tab clicks
 * and setCurrentTabByClass go through setCurrentTab, which passes on Main's intent extras and
 * recolors the tabs. The static instance and mainActivity let tab pages register themselves and
 * call back for tab switches and exit. Back presses go to the current tab, which may call doExit,
 * where a shared static Timer makes the first press only warn.
 */
package amodule.activity.main;

import acore.tools.Tools;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页面：底部三个tab（首页 / 分类 / 更多），每个tab页是一个子Activity，
 * 通过LocalActivityManager启动后把它的window放进内容区。
 */
public class Main extends ActivityGroup implements View.OnClickListener {

    /** 当前运行的主页面，tab页在onCreate里通过它注册自己；主页面销毁后为null */
    public static Main instance;
    /** 同一个主页面，供tab页及其它页面切换tab、退出时使用；主页面销毁后为null */
    public static Main mainActivity;
    /** 按两次返回键退出的计时器，不为null时表示已按过一次 */
    public static Timer timer;
    /** 两次返回键之间的最长间隔(毫秒) */
    private static final long exitInterval = 2000;

    /** tab页在onCreate里以类名为key注册自己 */
    public Map<String, Activity> activityMap = new HashMap<>();

    /**
     * tabTitles and tabClasses are parallel: index i is both the tab's title and the Activity it
     * starts.
     */
    private final String[] tabTitles = {"首页", "分类", "更多"};
    private final Class<?>[] tabClasses = {MainHomePageNew.class, MainPerfectClassify.class, MainMore.class};
    private TextView[] tabViews;
    private FrameLayout contentLayout;
    /**
     * -1 so the first setCurrentTab(0) is not taken as a repeat and skipped.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before the first tab starts, because every tab page registers itself in activityMap
        // from its own onCreate.
        instance = this;
        mainActivity = this;
        setContentView(R.layout.a_main);
        initTabs();
        setCurrentTab(0);
    }

    private void initTabs() {
        contentLayout = findViewById(R.id.main_content);
        LinearLayout tabBar = findViewById(R.id.main_tab_bar);
        LayoutInflater inflater = LayoutInflater.from(this);
        tabViews = new TextView[tabTitles.length];
        for (int i = 0; i < tabTitles.length; i++) {
            TextView tabView = (TextView) inflater.inflate(R.layout.a_main_tab_item, tabBar, false);
            tabView.setText(tabTitles[i]);
            // The tag carries the tab index that onClick passes to setCurrentTab.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            tabBar.addView(tabView);
            tabViews[i] = tabView;
        }
    }

    @Override
    public void onClick(View v) {
        setCurrentTab((Integer) v.getTag());
    }

    /**
     * 显示第index个tab页(已在显示时不变)。子Activity首次选中时创建，之后再选中时复用同一个实例。
     * Welcome带来的extras(如isSecond)原样传给tab页。
     */
    private void setCurrentTab(int index) {
        if (index == currentTab) {
            return;
        }
        Intent intent = new Intent(this, tabClasses[index]);
        // Copies every extra of the intent that started Main into the tab's intent.
        intent.putExtras(getIntent());
        // The same id and an equal intent give back the running child, which is only resumed.
        View decorView = getLocalActivityManager().startActivity(tabClasses[index].getSimpleName(), intent).getDecorView();
        // Only the selected tab's window stays attached; the others' windows are removed from the
        // content area.
        contentLayout.removeAllViews();
        contentLayout.addView(decorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        decorView.requestFocus();
        // Updated only after the window is in place, so a repeated call for the same tab returns
        // early.
        currentTab = index;
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
            tabViews[i].setTextColor(getResources().getColor(i == index ? R.color.main_tab_text_selected : R.color.main_tab_text_normal));
        }
    }

    /**
     * 切换到cls对应的tab；cls不是tab页时作为普通页面打开。
     */
    public void setCurrentTabByClass(Class<?> cls) {
        for (int i = 0; i < tabClasses.length; i++) {
            if (tabClasses[i] == cls) {
                setCurrentTab(i);
                return;
            }
        }
        // A class with no tab is started as a separate Activity on top of Main.
        startActivity(new Intent(this, cls));
    }

    /**
     * 退出应用
     * @param act 收到返回键的页面，用来提示
     * @param doubleBack true时第一次只提示并开始计时，计时内再按一次才退出；false时直接退出
     */
    public void doExit(Activity act, boolean doubleBack) {
        // A null timer means no recent first press, so this press only warns and starts the
        // interval.
        if (doubleBack && timer == null) {
            Tools.showToast(act, "再按一次退出程序");
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When the interval ends the timer clears itself, and the next press counts as
                    // a first press again.
                    stopTimer();
                }
            }, exitInterval);
            return;
        }
        // Cancels a pending timer so it does not run after exit.
        stopTimer();
        // Finishing the group destroys every tab page with it.
        finish();
    }

    /**
     * Synchronized because both the UI thread and the timer thread call this.
     */
    public static synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 返回键交给当前tab页处理（如分类页先关闭底部面板）。
     */
    @Override
    public void onBackPressed() {
        // The current activity is the child started last, that is the tab shown.
        getLocalActivityManager().getCurrentActivity().onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if they still point to this instance, so an older Main being destroyed does
        // not clear a newer one.
        if (instance == this) {
            instance = null;
        }
        if (mainActivity == this) {
            mainActivity = null;
        }
    }
}
