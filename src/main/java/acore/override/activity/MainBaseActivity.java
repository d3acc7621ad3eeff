/*
 * Base activity. It builds pages from a shared frame with title and content slots, and creates a
 * LoadManager when the layout has an activityLayout view. It forwards menu, pause and resume to
 * ActivityMethodManager and Tencent stat tracking, and hands back presses to the home activity's
 * exit routine. onCreate must run first, because methodManager is created there and later
 * callbacks call it without a null check.
 */
package acore.override.activity;

import acore.Logic.ActivityMethodManager;
import acore.Logic.load.LoadManager;
import acore.override.XHApplication;
import acore.tools.ToolsDevice;

import amodule.activity.main.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.garretix.homecoke.R;

public class MainBaseActivity extends Activity
{

    private ActivityMethodManager methodManager;	//activity统一管理类
    public RelativeLayout activityLayout;
    public LoadManager loadManager;
    /**
     * Passed to methodManager.onResume on each resume. Subclasses set it before resuming to mark
     * how the page is accessed.
     */
    protected int pageType=1;		//页面访问方式

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        methodManager=new ActivityMethodManager(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return methodManager.onCreateOptionsMenu(menu);
    }


    /**
     *
     * 创建Activity的布局内容，包含标题和所有的内容
     *
     * @param title 标题文字
     * @param titleLayoutResId 标题资源id
     * @param titleBg 标题背景
     * @param layoutResId 内容的布局id
     */
    public void initActivity(String title,int titleLayoutResId,int titleBg,int layoutResId) {
        // requestWindowFeature must come before any content is set, so initActivity has to be
        // called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A positive title layout id inflates the a_all frame and fills its title and content
        // slots. Otherwise the content layout becomes the whole page.
        if (titleLayoutResId > 0) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.a_all, null);
            RelativeLayout all_title = contentView.findViewById(R.id.all_title);
            RelativeLayout all_content = contentView.findViewById(R.id.all_content);

            all_content.addView(LayoutInflater.from(this).inflate(layoutResId, null));
            all_title.addView(LayoutInflater.from(this).inflate(titleLayoutResId,null));
            // This calls the View overload, which this class does not override, so activityLayout
            // and loadManager stay unset on the titled path.
            setContentView(contentView);

            if(!TextUtils.isEmpty(title)){
                TextView titleView = findViewById(R.id.title);
                // The width limit is the screen width minus 85dp. For example, if dp2px gives
                // 255px on a 1080px-wide screen, the title may be at most 825px wide.
                titleView.setMaxWidth(ToolsDevice.getWindowPx(this).widthPixels - ToolsDevice.dp2px(this,85));
                titleView.setText(title);
            }
        } else {
            setContentView(layoutResId);
        }
        // A positive titleBg needs an all_title view in the current layout. On the untitled path
        // it must come from layoutResId itself.
        if (titleBg > 0) {
            findViewById(R.id.all_title).setBackgroundResource(titleBg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // When the home activity is gone but its timer is still set, the timer is stopped.
        // super.onBackPressed is never called, so this activity does not finish on its own.
        if (Main.mainActivity == null && Main.timer != null) {
            Main.stopTimer();
        }
        // 关闭首页
        if(Main.mainActivity != null){
            Main.mainActivity.doExit(this,true);
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        methodManager.onPause();
        //统计activity
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        //应用实例为空时重新启动应用
        if(XHApplication.in() == null){
            Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return;
        }
        //统计activity
        StatService.onResume(this);
        methodManager.onResume(pageType);
    }

    public void startActivity(Intent intent)
    {
        super.startActivity(intent);
        // Every start, including the relaunch in onResume, uses the right-to-left slide
        // transition.
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // activityLayout is looked up only after the layout is inflated. loadManager is created
        // only when that view exists, so subclasses must allow for it being null.
        activityLayout = findViewById(R.id.activityLayout);
        if(activityLayout!=null){
            loadManager = new LoadManager(this, activityLayout);
        }
    }

}
