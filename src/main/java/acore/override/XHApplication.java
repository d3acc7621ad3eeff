/*
 * Application entry point that records the launch time and a static instance, then runs module
 * setup only in the main process, whose name equals the package name. Setup runs in this order:
 * first-install flag, image loading, command config, request layer, online config, ad app ids,
 * then the Umeng and ad SDKs (only if the privacy check allows), and finally random promotion
 * data. MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package acore.override;

import acore.Logic.AppCommon;
import acore.Logic.OnlineConfig;
import acore.tools.ChannelUtil;
import acore.tools.FileManager;
import acore.tools.Tools;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.privacylib.PrivacyManager;
import com.umeng.commonsdk.UMConfigure;
import com.garretix.homecoke.R;

import java.util.List;

import plug.basic.LoadImage;
import plug.basic.ReqInternet;
import plug.basic.XHConf;

import third.ad.tools.AdConfigTools;
import third.ad.tools.TTAdTools;
import third.umeng.OnLineParems;

public class XHApplication extends Application {

    public static final String appTag = "JCC";

    private static XHApplication instance;
    public static long launchTime;//程序记录启动时间
    public static String sourceTag = "zyj";

    /**
     * Scans the running processes for the one whose pid equals this process's pid. It returns null
     * when the list is null or no entry matches.
     */
    private String getProcessName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningInfoList = mActivityManager.getRunningAppProcesses();
        if (runningInfoList == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo runningInfo : runningInfoList) {
            if (runningInfo.pid == Process.myPid()) {
                if (runningInfo.processName != null) {
                    return runningInfo.processName;
                }
            }
        }
        return null;
    }

    /**
     * 初始化各模块数据
     */
    private void initModules() {
        //保存once标记
        saveOnceFlag();
        //图片加载
        LoadImage.init(this);
        // 命令解析处理
        XHConf.init(this);
        // 注册网络机制
        ReqInternet.init();
        //加载线上参数
        OnlineConfig.getInstance().updateOnlineConfig();
        //初始化广告appid
        AdConfigTools.getInstance().initADAppId(this);
        // Runs after the ad app id setup and before promotion data is saved.
        initDataNeedCheck();

        //保存随机推广数据
        AppCommon.saveRandPromotionData(this);
    }

    /**
     * 保存是否是第一次安装的标识符，如果之前不包含，则第一次安装，如果包含，不是第一次安装。
     */
    private void saveOnceFlag() {
        // The stored "once" value drives the first-install flag. On a fresh install it is empty,
        // so "true" is written. On the next launch it is non-empty, so "false" is written from
        // then on.
        SharedPreferences pf = getSharedPreferences(FileManager.appInfoName, Context.MODE_PRIVATE);
        String once = pf.getString("once", "");
        // 数据进行操作
        boolean isFirst = false;
        if (TextUtils.isEmpty(once)) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        SharedPreferences.Editor editor = pf.edit();
        editor.putString("once", String.valueOf(isFirst));
        editor.commit();
    }

    /**
     * Any exception from SDK init is swallowed, so app startup goes on without ads. The custom
     * controller denies the SDK location access.
     */
    private void initTTAd() {
        try {
            TTAdSdk.init(this,
                    new TTAdConfig.Builder()
                            .appId(TTAdTools.ttAdKey)
                            .appName("食谱大全")
                            .titleBarTheme(0)
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(false) //关闭调试日志
                            .directDownloadNetworkType(2) //允许直接下载的网络状态集合
                            .supportMultiProcess(false) //是否支持多进程
                            .needClearTaskReset()
                            .customController(new TTCustomController() {
                                @Override
                                public boolean isCanUseLocation() {
                                    return false;
                                }
                            })
                            .build());
        }catch (Exception e){
        }
    }

    /**
     * The app key comes from resources unless online parameters supply a non-empty backup key,
     * which then replaces it. The channel from ChannelUtil is passed to UMConfigure.init.
     */
    private void initUmeng() {

        String channel = ChannelUtil.getChannel(this);
        String umeng_appkey =  getResources().getString(R.string.umeng_appkey);
        //线上参数中有备用key时使用备用key
        String umengBack = OnLineParems.getUmengBack(this);
        if(!TextUtils.isEmpty(umengBack)){
            umeng_appkey = umengBack;
        }

        Tools.showLog("umengId ---- " + umeng_appkey);

        UMConfigure.init(this, umeng_appkey, channel, 0, null);
    }

    /**
     * 获取Application
     * @return
     */
    public static XHApplication in(){
        // Null until onCreate has run. It is set in every process, including those that skip
        // module setup.
        return instance;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(context);
    }


    /**
     * 未显示隐私弹框时初始化友盟和广告sdk
     */
    public void initDataNeedCheck(){
        // Umeng and the ad SDK start here only when PrivacyManager reports that the privacy dialog
        // need not be shown. Otherwise both are skipped by this call.
        if (!PrivacyManager.checkShowEnable(this)) {
            initUmeng();
            initTTAd();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //设置打开app的事件
        launchTime = System.currentTimeMillis();
        //得到此app处理对象
        instance = this;
        String currentProcessName = getProcessName(this);
        // A null or different process name returns early, so initModules runs only in the main
        // process.
        if (currentProcessName == null || !currentProcessName.equals(getPackageName())) {
            //过滤另起的进程
            return;
        }
        initModules();

    }
}
