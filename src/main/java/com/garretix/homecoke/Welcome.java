/*
 * Launch screen that picks a start path from the intent. On a cold start it initialises libraries
 * and statistics, asks for privacy consent and phone-state and storage permissions, then tries
 * splash ads in configured order before opening Main and finishing. Every outcome of loadAd ends
 * in the one jumpToMainRunnable, posted on mainHandler through postJump, which replaces any
 * pending post so the latest call sets the timing; the runnable clears itself and the handler, so
 * it runs once. A second HandlerThread runs a delayed crash-report init. initHandlers must run
 * first, since postJump and postBuglyInit do nothing while their handler is null.
 */
package com.garretix.homecoke;

import acore.Logic.AppCommon;
import acore.override.XHApplication;
import acore.permission.PermissionUtils;
import acore.tools.ChannelUtil;
import acore.tools.CollectionsUtil;
import acore.tools.Tools;
import acore.tools.ToolsDevice;

import amodule.activity.WebActivity;
import amodule.activity.main.Main;
import amodule.model.AdBean;
import amodule.view.HomeAdControl;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.privacylib.PrivacyManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.MessageView;
import com.xh.view.TitleView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

import plug.basic.InternetCallback;
import plug.basic.LoadImage;
import plug.basic.ReqInternet;
import plug.basic.XHConf;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.ad.tools.TTAdTools;
import third.umeng.XHClick;

import xh.basic.tool.UtilFile;

public class Welcome extends AppCompatActivity {
    private static final String TAG = "hyx-Welcome";
    /**
     * Static, so it lives across Welcome instances in one process; it is cleared on the first
     * window focus and never set back to true in this class.
     */
    public static boolean firstFocus = true;
    private ViewGroup adContainer;
    private View skipView;
    private TextView skipTextView;
    private ViewGroup welcomeBottom;
    private Handler mainHandler;
    private Handler backgroundHandler;
    /**
     * Set in onStop when consent is already given, and read in onResume to jump straight to Main.
     */
    boolean jumpOnResume;
    private int adIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this precedes
        // super.onCreate and every setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // With WelcomeHelper as shown, only the default and second-launch codes come back, so the
        // push branch is not reached from here; unknown codes fall back to a full launch.
        int openWay = WelcomeHelper.getOpenWayByIntent(getIntent());
        switch (openWay) {
            case WelcomeHelper.OPEN_WAY_DEFAULT://默认打开
                startSystemLaunch();
                break;
            case WelcomeHelper.OPEN_WAY_SECOND_LAUNCH://二次跳转
                startSecondLaunch();
                break;
            case WelcomeHelper.OPEN_WAY_PUSH://消息push打开
                startWelcomePush();
                break;
            default:
                startSystemLaunch();
                break;
        }
    }

    private void initViews() {
        welcomeBottom = findViewById(R.id.welcome_bottom);
        adContainer = findViewById(R.id.relativelalyout);
        skipView = findViewById(R.id.skip);
        skipTextView = findViewById(R.id.tv_skip);
    }

    private boolean isGioneeLegacy() {
        // Compares the lower-cased manufacturer string and requires SDK level 23 or lower;
        // checkPermissionAndProceed uses it to skip the runtime permission request.
        return TextUtils.equals(android.os.Build.MANUFACTURER.toLowerCase(), "gionee") && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    @SuppressLint("CheckResult")
    private void loadAd(boolean isSecondLaunch) {
        // Ads run only when the config value isShow is "2"; a missing value defaults to "2", so
        // ads are on unless the config says otherwise.
        boolean isShowAd = TextUtils.equals("2", AdConfigTools.getInstance().getAdConfigValue("isShow", "2"));
        Log.d(TAG, "loadAd::isShowAd=" + isShowAd);
        if (!isShowAd) {
            // isDelayed is false, so the 1000 ms is ignored and Main starts as soon as the main
            // looper runs the post.
            postJump(false, 1000);
            return;
        }

        Log.d("JCC", "loadAd: ");
        List<AdBean> adSortList;
        //开始执行开屏广告代码
        String adTag = isSecondLaunch ? "welcome2" : "welcome";
        adSortList = AdConfigTools.getInstance().getAdListByTag(adTag);
        if (adSortList != null) {
            // Removes in place and steps i back, so the entry that slides into slot i is checked
            // too; e.g. [tt with isShow 2, another type, gdt with isShow 1] leaves only the tt
            // entry.
            for (int i = 0; i < adSortList.size(); i++) {
                AdBean adBean = adSortList.get(i);
                //只保留isShow为2的gdt和tt广告
                if (!TextUtils.equals("2", adBean.getIsShow()) || (!"gdt".equals(adBean.getType()) && !"tt".equals(adBean.getType()))) {
                    adSortList.remove(i);
                    i--;
                }
            }
        }


        // Also covers a null list from the config, with the same immediate jump.
        if (CollectionsUtil.isEmpty(adSortList)) {
            postJump(false, 1000);
            return;
        }
        Log.d(TAG, String.format("loadAd: size= %d, tag=%s ", adSortList.size(),
                isSecondLaunch ? "welcome2" : "welcome"));

        //开屏广告超时
        scheduleJump(true);

        // A one-element array lets the anonymous subscriber advance it; each resubscription reads
        // the next entry.
        final int[] adIndex = {0};
        long firstTime = System.currentTimeMillis();
        // Each subscription shows one ad and maps its callbacks onto the emitter. retry(size-1)
        // resubscribes after every onError, so with 3 ads each is tried once in order and the
        // third failure reaches the error consumer. timeout sits after retry, so its 8 s covers
        // all attempts together until the first item.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                AdBean adBean = adSortList.get(adIndex[0]);
                Log.d(TAG, String.format("loadAd: adIndex= %d, type=%s ,isSecond=%d", adIndex[0], adBean.getType(),isSecondLaunch?1:0));
                // Incremented before the ad is requested, so a failure moves the next attempt on
                // to the following entry.
                adIndex[0]++;
                if ("gdt".equals(adBean.getType())) {
                    loadGdtAd(adBean.getAdId(), emitter);
                } else if ("tt".equals(adBean.getType())) {
                    loadTtAd(adBean.getAdId(), emitter);
                } else {
                    emitter.onComplete();
                }
            }
        })
                .retry(adSortList.size()-1)
                .timeout(8, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        Log.d(TAG, String.format("onNext: onNext=%s,firstTime=%d, currentTime=%d", result,firstTime, System.currentTimeMillis()));
                        // Whole seconds by integer division: an ad that appears 5999 ms after the
                        // start gives 5 and stays on screen, while one at 6000 ms gives 6 and Main
                        // opens at once.
                        if((System.currentTimeMillis()-firstTime)/1000>5){
                            postJump(false, 1000);
                        }else{
                            // Only now are the bottom bar and skip label shown, and the jump is
                            // rescheduled to 5 s after the ad appeared, replacing the 8 s
                            // backstop.
                            welcomeBottom.setVisibility(View.VISIBLE);
                            skipTextView.setVisibility(View.VISIBLE);
                            skipView.setOnClickListener(Welcome.this::onSkipClick);
                            XHClick.onEvent(Welcome.this, "splash_ad","Successed");
                            postJump(true, 5000);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d(TAG, String.format("onError: onError=%s,firstTime=%d, currentTime=%d", throwable.getMessage(),firstTime, System.currentTimeMillis()));
                        // Reached when the last ad failed or no ad appeared within 8 s; Main opens
                        // without delay.
                        postJump(false, 1000);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {

                    }
                });
    }

    /**
     * Present emits one item and completes; failure emits an error that drives retry on to the
     * next ad; dismiss or click starts Main at once. The skip view is handed to the ad library as
     * well.
     */
    private void loadGdtAd(String posId, @NonNull final ObservableEmitter<String> emitter) {
        GdtAdTools.newInstance().showSplashAD(this, adContainer, skipView, posId, new GdtAdTools.GdtSplashAdListener() {
            @Override
            public void onAdPresent() {
                emitter.onNext("GDT-onAdPresent");
                emitter.onComplete();
            }

            @Override
            public void onAdDismissed() {
                scheduleJump(false);
            }

            @Override
            public void onAdFailed(String message) {
                Log.d(TAG, "reason = " + message);
                XHClick.onEvent(Welcome.this, "splash_ad","Failed");
                emitter.onError(new Throwable(message));
            }

            @Override
            public void onAdClick() {
                scheduleJump(false);
            }


            @Override
            public void onADTick(long millisUntilFinished) {
            }

        });
    }

    /**
     * Sized by getTTAdContainerSize; callbacks map onto the emitter as in loadGdtAd, except that a
     * click acts only for interaction type 3.
     */
    @MainThread
    private void loadTtAd(final String adId, final ObservableEmitter<String> emitter) {
        final int[] expressContainerSize = getTTAdContainerSize();
        //get TTAd
        TTAdTools.newInstance().showSplashAD(this, adContainer, adId, new TTAdTools.TTSplashAdListener() {
            // Starts at -1, so the first onAdPresent always emits; later calls with the same type
            // emit nothing more.
            int lastInteractionType = -1;

            @Override
            public void onAdPresent(int interactionType) {
                Log.d(TAG, "onAdPresent: interactionType=" + interactionType);
                if (interactionType != lastInteractionType) {
                    lastInteractionType = interactionType;
                    emitter.onNext("TT-onAdPresent");
                    emitter.onComplete();
                }
            }

            @Override
            public void onAdDismissed() {
                scheduleJump(false);
            }

            @Override
            public void onAdFailed(String errMessage) {
                Log.i("sample_dev", "displayBaiduAD::onAdFailed");//广告加载失败
                emitter.onError(new Throwable(errMessage));
                XHClick.onEvent(Welcome.this, "splash_ad","Failed");
            }

            @Override
            public void onAdClick() {
                // For type 3 the pending jump is removed and Main waits for onAdDismissed or
                // onResume; other types leave the scheduled jump running.
                if (lastInteractionType == 3 && mainHandler != null) {
                    mainHandler.removeCallbacks(jumpToMainRunnable);
                }
            }
        }, expressContainerSize[0], expressContainerSize[1]);
    }

    /**
     * Full screen width by screen height minus the dp_105 dimension; e.g. a 2340 px tall screen
     * with that dimension at 315 px gives a 2025 px tall area.
     */
    private int[] getTTAdContainerSize() {
        int width = Tools.getPhoneWidth();
        int height = Tools.getPhoneHeight() - Tools.getDimen(XHApplication.in(), R.dimen.dp_105);
        Log.e("tzy", "displayTTAd::" + width + "," + height);
        return new int[]{width, height};
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * After consent, every start from this activity puts Main beneath the target, carrying this
     * intent's extras, so backing out of the target lands on Main. Before consent (the privacy
     * dialog's links) the target starts alone. Use startSuperActivity to start something alone.
     */
    @Override
    public void startActivity(Intent intent) {
        if (PrivacyManager.checkShowEnable(this)) {
            startSuperActivity(intent);
            return;
        }
        // Main goes first in the array, so it sits below the target in the back stack.
        Intent[] intents = new Intent[2];
        intents[0] = new Intent(this, Main.class);
        intents[0].putExtras(this.getIntent());
        intents[1] = intent;
        startActivities(intents);
    }

    /**
     * Skips the stacking above; jumpToMainRunnable uses it, so Main is not started twice.
     */
    public void startSuperActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set by onStop when no privacy dialog is needed. On return the jump runs directly; the
        // runnable clears itself, so it runs at most once.
        if (jumpOnResume && jumpToMainRunnable != null) {
            jumpToMainRunnable.run();
        }
    }

    /**
     * 无需展示隐私协议时，退到后台后记录标记，回到前台时直接跳转主页面
     * (a translucent screen over it, such as the permission request, only pauses it)
     */
    @Override
    protected void onStop() {
        if(!PrivacyManager.checkShowEnable(this)) {
            jumpOnResume = true;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The background thread ends after a pending crash-report init (2000 ms out) has run.
        if (backgroundHandler != null) {
            backgroundHandler.postDelayed(backgroundHandler.getLooper()::quitSafely, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the launch screen.
        Log.d(TAG, "onBackPressed::onAdFailed");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && firstFocus) {
            firstFocus = false;
        }
    }

    private void onSkipClick(View view) {
        // Starts Main at once, replacing any pending delayed jump.
        scheduleJump(false);
    }

    /**
     * Clears itself and the handler reference before running, so postBuglyInit is a no-op
     * afterwards and the init happens once; then ends the background thread.
     */
    private Runnable buglyRunnable = new Runnable() {
        @Override
        public void run() {
            backgroundHandler = null;
            buglyRunnable = null;
            initBugly();
            // Runs on the background thread, so myLooper is that thread's looper; quitSafely lets
            // messages that are already due finish first.
            Looper.myLooper().quitSafely();
        }
    };
    /**
     * Drops its own pending post and clears itself and mainHandler first, so any later postJump or
     * onResume call does nothing and Main is started only once.
     */
    private Runnable jumpToMainRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            mainHandler = null;
            jumpToMainRunnable = null;

            Intent intent = new Intent(Welcome.this, Main.class);
            intent.putExtras(getIntent());
            startSuperActivity(intent);
            // finish is skipped if the activity is already finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                finish();
            }
        }
    };

    /**
     * Passes the app's label URI-encoded as appName, so spaces and non-ASCII text survive in the
     * query, together with isHasHead=2.
     */
    private void openPrivacyUrl() {
        String url = "http://appweb.example/vip/userPrivacy" +
                "?isHasHead=2" +
                "&appName=" + Uri.encode(getPackageManager().getApplicationLabel(getApplicationInfo()).toString());
        AppCommon.openUrl(this, url);
    }

    private void openUserAgreement() {
        String url = "file:///android_asset/user_agreement.html";
        Intent userProtocolIntent = new Intent(this, WebActivity.class);
        userProtocolIntent.putExtra("title", "用户协议");
        userProtocolIntent.putExtra("url", url);
        // Goes through the overridden startActivity, so while consent is pending the agreement
        // page opens alone, without Main beneath.
        startActivity(userProtocolIntent);
    }

    /**
     * Not cancelable, so the user must pick: agree reopens the privacy dialog, exit finishes the
     * activity.
     */
    private void showPrivacyWarning(final PrivacyManager privacyManager) {
        DialogManager dialogManager = new DialogManager(this);
        ViewManager viewManager = new ViewManager(dialogManager);
        TitleView titleView = new TitleView(this);
        titleView.setText("温馨提示");
        viewManager.setView(titleView);
        MessageView messageView = new MessageView(this);
        messageView.setText("您需同意并接受《用户协议》和《隐私政策》全部条款后才可使用我们的服务");
        viewManager.setView(messageView);
        HButtonView buttonView = new HButtonView(this);
        buttonView.setPositiveText("去同意", (v) -> {
            dialogManager.cancel();
            privacyManager.showPrivacyDialog();
        }).setNegativeText("退出应用", (v) -> {
            onPrivacyRefused(dialogManager, v);
        });
        viewManager.setView(buttonView);
        dialogManager.setCancelable(false).createDialog(viewManager).show();
    }

    private void onPrivacyRefused(DialogManager dialogManager, View v) {
        dialogManager.cancel();
        // No jump has been posted before consent, so finishing here ends the launch without
        // opening Main.
        finish();
    }

    /**
     * Runs once consent and the permission step are done: crash reporting is queued 2 s out, data
     * init runs, the welcome ad list is loaded, home ad data is requested and promotion data
     * saved.
     */
    private void initAfterPermission() {
        postBuglyInit();
        XHApplication.in().initDataNeedCheck();
        loadAd(false);
        InternetCallback.sendDeviceId = true;

        HomeAdControl.getInstance().getAdData(this);
        AppCommon.saveRandPromotionData(this);
    }


    private void checkPermissionAndProceed() {
        // The shared value once under appInfo must read "true" for the request to happen; if it
        // does not, or both permissions are already granted, startup goes straight on.
        boolean checkIsFirstPermission = "true".equals(UtilFile.loadShared(this, "appInfo", "once"));
        if (!PermissionUtils.isGranted(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && checkIsFirstPermission) {
            if (!isGioneeLegacy()) {
                PermissionUtils.permission("READ_PHONE_STATE", "STORAGE")
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                // Grant and denial both continue, so refusing the permissions does
                                // not block startup.
                                initAfterPermission();
                            }

                            @Override
                            public void onDenied() {
                                initAfterPermission();
                            }
                        }).request();
            }
        } else {
            initAfterPermission();
        }
    }


    private void startWelcomePush() {
        Tools.showLog("Welcome onCreate:onWelcomePush");
        // Without a live Main this behaves as a cold start; with one, the welcome screen just
        // closes and the existing Main stays.
        if (Main.instance == null) {
            startSystemLaunch();
        } else {
            finish();
        }
    }

    /**
     * Skips library and statistics init, privacy and permissions; only handlers are created and
     * the welcome2 ad list is loaded. No crash-report init is posted, so the background thread
     * ends through the delayed quit in onDestroy.
     */
    private void startSecondLaunch() {
        Tools.showLog("Welcome onCreate:onWelcomeSecondLaunch");
        setContentView(R.layout.a_welcome);
        initViews();
        long startTime = System.currentTimeMillis();
        initHandlers();
        long afterPermission = System.currentTimeMillis();
        Tools.showLog("Welcome onCreate: beforePermission " + (afterPermission - startTime));
        loadAd(true);
        Log.d("JCC", "onCreate: afterPermission " + (System.currentTimeMillis() - afterPermission));
    }

    private void startSystemLaunch() {
        Tools.showLog("Welcome onCreate:onWelcomeSys");
        setContentView(R.layout.a_welcome);
        initViews();
        long startTime = System.currentTimeMillis();
        initOnSystemLaunch();
        long afterPermission = System.currentTimeMillis();
        Tools.showLog("Welcome onCreate: beforePermission " + (afterPermission - startTime));
        checkPrivacyAndPermission();
        Log.d("JCC", "onCreate: afterPermission " + (System.currentTimeMillis() - afterPermission));
    }

    private void checkPrivacyAndPermission() {
        // checkShowEnable true means consent is still needed: accept continues to permissions,
        // while decline shows the warning, which can loop back to this dialog.
        if (PrivacyManager.checkShowEnable(this)) {
            PrivacyManager privacyManager = new PrivacyManager(this);
            privacyManager.setColor(getResources().getString(R.color.colorPrimary));
            privacyManager.setPrivacyTextClickListener(() -> openPrivacyUrl());
            privacyManager.setUserTextClickListener(() -> openUserAgreement());
            privacyManager.setOnNegativeClickListener(() -> showPrivacyWarning(privacyManager));
            privacyManager.setOnPositiveClickListener(this::checkPermissionAndProceed);
            privacyManager.showPrivacyDialog();
        } else {
            checkPermissionAndProceed();
        }
    }


    private void initOnSystemLaunch() {
        initHandlers();
        initSdks();
        initStatistics();
    }

    /**
     * true posts the jump 8000 ms out; false starts it at once.
     */
    private void scheduleJump(boolean isDelayed) {
        postJump(isDelayed, 8000);
    }

    /**
     * Removing first keeps at most one jump pending, so each call replaces the previous timing:
     * the 8 s backstop becomes 5 s once an ad appears. After the runnable has run, both fields are
     * null and this does nothing.
     */
    private void postJump(boolean isDelayed, long delay) {
        if (mainHandler != null && jumpToMainRunnable != null) {
            mainHandler.removeCallbacks(jumpToMainRunnable);
            mainHandler.postDelayed(jumpToMainRunnable, isDelayed ? delay : 0);
        }
    }

    /**
     * removeCallbacksAndMessages(null) clears everything queued on the background thread, so
     * repeat calls restart the 2 s wait instead of queuing a second init; after the init runs, the
     * fields are null and this does nothing.
     */
    private void postBuglyInit() {
        if (backgroundHandler != null && buglyRunnable != null) {
            backgroundHandler.removeCallbacksAndMessages(null);
            backgroundHandler.postDelayed(buglyRunnable, 2000);
        }
    }

    /**
     * Static and built on the application context, so it holds no activity; reports are delayed
     * 5000 ms and tagged with the channel, with a device id as the user id.
     */
    public static void initBugly() {
        Context context = XHApplication.in();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppChannel(ChannelUtil.getChannel(context));
        strategy.setAppReportDelay(5000);
        CrashReport.initCrashReport(context, context.getString(R.string.bugly_id), false, strategy); // 初始化SDK
        CrashReport.setUserId(ToolsDevice.getXhIMEI(context)); // 设置用户ID
    }

    private void initSdks() {
        LoadImage.init(this);
        XHConf.init(this);
        ReqInternet.init();
    }

    private void initHandlers() {
        // Must run before loadAd and postBuglyInit; the background thread is named after this
        // class and is ended by buglyRunnable or by onDestroy.
        mainHandler = new Handler(Looper.getMainLooper());

        HandlerThread backgroundThread = new HandlerThread(getClass().getSimpleName());
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * Statistics are sent every minute with debug output on; a start failure is only printed, so
     * launch continues.
     */
    private void initStatistics() {
        StatConfig.setDebugEnable(true);
        StatService.registerActivityLifecycleCallbacks(this.getApplication());
        StatConfig.setInstallChannel(this, ChannelUtil.getChannel(this));
        StatConfig.setSendPeriodMinutes(1);
        StatService.setContext(this.getApplication());
        try {
            StatService.startStatService(this, "YOUR_MTA_APP_KEY", "3.0.0");
        } catch (MtaSDkException e) {
            e.printStackTrace();
        }
    }
}
