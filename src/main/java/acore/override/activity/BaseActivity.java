/*
 * Base for second-level screens built on the support FragmentActivity. initActivity sets the
 * window to no title, then inflates either the shared a_all shell (separate title bar and content)
 * or a single layout, and wires the title text and back buttons. Every setContentView path ends in
 * setContentView(View), which finds or creates the activityLayout RelativeLayout and builds a new
 * LoadManager on it. onResume and onPause report to Tencent stats and to ActivityMethodManager,
 * which exists only after onCreate. startActivity adds a slide-in-from-right transition.
 */
package acore.override.activity;

import acore.Logic.ActivityMethodManager;
import acore.Logic.load.LoadManager;
import acore.override.XHApplication;
import acore.tools.ToolsDevice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.garretix.homecoke.R;

/**
 * 二级页面的基类(support的FragmentActivity，可放Fragment)：initActivity建标题栏和内容，
 * 每个布局都有activityLayout和它上面的loadManager；生命周期交给ActivityMethodManager和页面统计，新页面从右边滑入。
 */
public class BaseActivity extends FragmentActivity {

    private ActivityMethodManager methodManager;	//activity统一管理类
    /** 页面的根布局(布局中id为activityLayout的RelativeLayout)，加载进度条显示在它中间 */
    public RelativeLayout activityLayout;
    /**
     * Created again by each setContentView, so replacing the content also replaces the progress
     * view.
     */
    public LoadManager loadManager;
    /** 分页：已加载到的页码 */
    public int currentPage = 0;
    /** 分页：每页应有的条数 */
    public int everyPage = 10;
    /** 分页：第一次加载到的条数 */
    public int pageSize = 0;
    /** 页面层级(initActivity的level)，页面统计按它区分 */
    protected int level = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate first; the menu, pause and resume handlers use
        // methodManager.
        methodManager = new ActivityMethodManager(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return methodManager.onCreateOptionsMenu(menu);
    }

    /**
     * 创建Activity的布局内容，包含标题和所有的内容
     *
     * @param title            标题文字，为空时不设置
     * @param level            页面层级
     * @param colorId          标题栏背景，0为布局中的背景
     * @param titleLayoutResId 标题栏布局(如a_title_bar)，0为内容布局自带标题栏
     * @param layoutResId      内容的布局id
     */
    public void initActivity(String title, int level, int colorId, int titleLayoutResId, int layoutResId) {
        // Kept for onResume's page statistics; it stays 2 if initActivity is never called.
        this.level = level;
        // This must come before any setContentView call, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a title layout, the title and content are inflated into a_all's all_title and
        // all_content containers. With 0, the content layout must carry its own title views.
        if (titleLayoutResId > 0) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.a_all, null);
            RelativeLayout allTitle = contentView.findViewById(R.id.all_title);
            RelativeLayout allContent = contentView.findViewById(R.id.all_content);
            allTitle.addView(LayoutInflater.from(this).inflate(titleLayoutResId, allTitle, false));
            allContent.addView(LayoutInflater.from(this).inflate(layoutResId, allContent, false));
            setContentView(contentView);
        } else {
            setContentView(layoutResId);
        }
        // Only all_title is looked up, so with titleLayoutResId 0 the color applies only if the
        // content layout has its own all_title view.
        if (colorId > 0) {
            View titleBar = findViewById(R.id.all_title);
            if (titleBar != null) {
                titleBar.setBackgroundResource(colorId);
            }
        }
        TextView titleView = findViewById(R.id.title);
        if (titleView != null && !TextUtils.isEmpty(title)) {
            // 左右给返回和右侧按钮留出位置
            titleView.setMaxWidth(ToolsDevice.getWindowPx(this).widthPixels - ToolsDevice.dp2px(this, 85) * 2);
            titleView.setText(title);
        }
        // 标题栏的返回：与返回键相同
        View.OnClickListener backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // back_layout and back share one listener, so a title layout can use either id.
        View backLayout = findViewById(R.id.back_layout);
        if (backLayout != null) {
            backLayout.setOnClickListener(backListener);
        }
        View back = findViewById(R.id.back);
        if (back != null) {
            back.setOnClickListener(backListener);
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here sends resource layouts through the View overload, so activityLayout and
        // loadManager get set on both paths.
        setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
    }

    /**
     * 布局中没有activityLayout时，用一个RelativeLayout包住它作为activityLayout
     */
    @Override
    public void setContentView(View view) {
        // The root itself counts when it is the activityLayout RelativeLayout; otherwise a
        // descendant with that id is searched for.
        RelativeLayout layout = view.getId() == R.id.activityLayout && view instanceof RelativeLayout
                ? (RelativeLayout) view : (RelativeLayout) view.findViewById(R.id.activityLayout);
        // When there is no activityLayout, the whole view is wrapped in a new full-size
        // RelativeLayout with that id, which becomes the root.
        if (layout == null) {
            layout = new RelativeLayout(this);
            layout.setId(R.id.activityLayout);
            layout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            view = layout;
        }
        super.setContentView(view);
        activityLayout = layout;
        loadManager = new LoadManager(this, activityLayout);
    }

    @Override
    protected void onPause() {
        super.onPause();
        methodManager.onPause();
        //统计activity
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //应用实例为空时重新启动应用
        if (XHApplication.in() == null) {
            // Relaunches the app's launcher activity with CLEAR_TOP, and the early return skips
            // the statistics for this resume.
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        //统计activity
        StatService.onResume(this);
        methodManager.onResume(level);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Every startActivity made from a subclass slides the new page in from the right and the
        // current page out to the left.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }
}
