/*
 * Decides how to offer an app update and carries it out. The constructor computes a version gap
 * from two version names. starUpdate then picks one of three outcomes: report that no hint is
 * shown, start a silent download on Wi-Fi, or show an update dialog. The dialog's buttons lead to
 * a download, a mobile-data confirmation, or app exit on a forced update. Downloads reuse the
 * inherited DownLoad flow, adding the notification and progress dialog only when a hint is wanted.
 * Static helpers check for or run a silent install of a package already on disk, sharing the
 * static installMode and addNum with every instance.
 */
package com.download.down;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.download.container.DownloadCallBack;
import com.download.tools.FileUtils;
import com.download.tools.Tools;
import com.download.tools.VersionTools;
import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.TitleMessageView;
import com.xh.windowview.VersionDialog;
import com.xh.windowview.XhHintDialog;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 版本更新主要类
 */
public abstract class VersionUpload extends DownLoad {
    // 静默升级模式：限制安装包的启动次数，需要设置 限制次数
    public static final int MODE_STAR_LIMIT = 1;
    // 静默升级模式：延迟5s后进行静默安装
    public static final int MODE_DELAYED_INSTALL = 2;
    // 静默升级模式：直接安装
    public static final int MODE_INSTALL = 3;

    // 静默升级模式：直接安装
    public static final int MODE_INSTALL_ALT = 4;

    // 静默升级模式：默认为静默启动限制
    private static int installMode = MODE_STAR_LIMIT;
    /**
     * Update text for the dialog; when it is null, startDownload returns without downloading.
     */
    private String message;
    private int icon;
    private String versionName;
    public boolean forceUpdate;
    public boolean silentDownload;

    /**
     * Compared against a per-version counter stored under "hintNum", which canShowHint increments.
     */
    private int hintLimit; // 对话框提示次数上限

    private String savePath;
    private String appName;
    private String downloadUrl;

    // 静默判断时额外需要的版本差
    private static int addNum = 8;

    private VersionUpdateListener updateListener;
    private VersionUpdateSilentListener silentListener;

    private XhHintDialog hintDialog;

    /**
     * For example, if the latest version maps to 120 and the local one to 112, the gap is 8; zero
     * or less means there is no update.
     */
    private int versionGap; // 距离最新版本的版本号间隔
    private int silentThreshold; // 静默下载需要跨过的版本号差间隔
    /**
     * Hides the private context field in DownLoad; both receive the constructor's context.
     */
    public Context context;

    /**
     * Set by starUpdate (true for the silent path, false before the dialog) and read later by the
     * download callbacks and the cancel listener, so it reflects the latest starUpdate call.
     */
    private boolean silent = false;

    /**
     * 根据版本号和本地获取的包，判断当前状态是否满足静默安装条件
     *
     * @param forceUpdate      是否强制更新
     * @param context          上下文对象
     * @param newVersionUri    最新版本安装包uri
     * @param installMode      静默安装模式
     * @param silentInstall    是否允许静默安装
     * @param oldVersion       当前版本号
     * @param newVersion       最新版本号
     * @param silentThreshold  静默安装需要跨过的版本号差间隔
     * @param installModeLimit MODE_STAR_LIMIT 模式下的启动次数限制
     */
    public static boolean isSilentInstall(boolean forceUpdate, Context context, Uri newVersionUri, int installMode,
                                          boolean silentInstall, String oldVersion, String newVersion,
                                          int silentThreshold, int installModeLimit,
                                          VersionUpdateSilentListener silentListener) {
        // Applies the same tests as silentInstall without installing, counting a start or changing
        // installMode. With a threshold of 2 and the default addNum of 8, a gap of 10 qualifies
        // and a gap of 9 does not.
        int gap = VersionTools.verNameToNumber(newVersion) - VersionTools.verNameToNumber(oldVersion);
        if (!isSilentCondition(forceUpdate, silentInstall, gap, silentThreshold)) {
            return false;
        }

        // The uri's path is used directly as a file path, so only a uri whose path is the file's
        // location can pass.
        File newVersionFile = new File(newVersionUri.getPath());
        if (!newVersionFile.isFile()) {
            return false;
        }

        switch (installMode) {
            case MODE_STAR_LIMIT:
                String starNum = (String) FileUtils.loadShared(context, "starNum", newVersionUri.getPath());
                if (TextUtils.isEmpty(starNum)) {
                    starNum = "0";
                }
                // 启动次数已达到限制
                if (installModeLimit >= 0 && (Integer.parseInt(starNum) >= (installModeLimit + 1))) {
                    return false;
                }
                return true;
            case MODE_DELAYED_INSTALL:
            case MODE_INSTALL:
            case MODE_INSTALL_ALT:
                return true;
            default:
                return false;
        }
    }

    private static boolean isSilentCondition(boolean forceUpdate, boolean silentInstall, int gap, int silentThreshold) {
        // A forced update is never silent; the gap must reach silentThreshold plus addNum, for
        // example 2 + 8 = 10.
        return !forceUpdate && silentInstall && gap >= (silentThreshold + addNum);
    }

    /**
     * 设置静默判断时额外需要的版本差，默认为 8
     */
    public static void setAddNum(int addNum) {
        // Static, so every later check, static or per instance, uses the new value.
        VersionUpload.addNum = addNum;
    }

    /**
     * 满足条件时按指定模式进行静默安装
     *
     * @param forceUpdate      是否强制更新
     * @param installMode      MODE_STAR_LIMIT，MODE_DELAYED_INSTALL，MODE_INSTALL，MODE_INSTALL_ALT
     * @param silentInstall    是否允许静默安装
     * @param silentThreshold  静默安装需要跨过的版本号差间隔
     * @param installModeLimit MODE_STAR_LIMIT 模式下的启动次数限制
     * @param silentListener   静默安装的回调
     */
    public static boolean silentInstall(boolean forceUpdate, Context context, File downFile, int installMode,
                                        boolean silentInstall, String oldVersion, String newVersion,
                                        int silentThreshold, int installModeLimit,
                                        VersionUpdateSilentListener silentListener) {
        // Stored before any check, so an instance's installDelayed follows the mode of the most
        // recent call, even when that call returns false.
        VersionUpload.installMode = installMode;
        int gap = VersionTools.verNameToNumber(newVersion) - VersionTools.verNameToNumber(oldVersion);
        if (!isSilentCondition(forceUpdate, silentInstall, gap, silentThreshold)) {
            return false;
        }

        if (!downFile.isFile()) {
            return false;
        }

        switch (installMode) {
            case MODE_STAR_LIMIT:
                String path = downFile.getPath();
                String starNum = (String) FileUtils.loadShared(context, "starNum", path);
                if (TextUtils.isEmpty(starNum)) {
                    starNum = "0";
                }
                // 启动次数已达到限制
                if (installModeLimit >= 0 && (Integer.parseInt(starNum) >= (installModeLimit + 1))) {
                    return false;
                }
                // 启动次数保存至本地
                FileUtils.saveShared(context, "starNum", path, "" + (Integer
                        .parseInt(starNum) + 1));
                VersionTools.silentInstallNow(context, downFile, silentListener);
                break;
            case MODE_DELAYED_INSTALL:
                // A Handler built without a looper binds to the calling thread's looper, so this
                // mode needs a thread that has one. The method returns true before the install
                // runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        VersionTools.silentInstallNow(context, downFile, silentListener);
                    }
                }, 5000);
                break;
            case MODE_INSTALL:
            case MODE_INSTALL_ALT:
                VersionTools.silentInstallNow(context, downFile, silentListener);
                break;
            default:
                return false;
        }
        // True means an install was started or scheduled, not that it has finished.
        return true;
    }

    /**
     * 构造方法，进行升级检查
     *
     * @param icon             通知栏图标（int）
     * @param curLocalVersion  当前版本号
     * @param lastVersion      最新版本号
     * @param silentDownload            是否允许静默下载（小版本升级）
     * @param hintLimit        对话框提示次数上限
     * @param silentThreshold  静默下载需要跨过的版本号差间隔
     * @param downloadUrl      下载地址（String）
     * @param savePath         保存路劲（String）
     * @param appName          文件名（String，会在文件名结尾拼上最新版本号）
     * @param updateListener   动作监听器
     */
    public VersionUpload(Context context, String updateText, int icon, String curLocalVersion, String
            lastVersion, boolean forceUpdate, boolean silentDownload, int hintLimit, int
                                 silentThreshold, String downloadUrl, String savePath, String
                                 appName, VersionUpdateListener updateListener) {
        super(context);

        this.context = context;
        this.icon = icon;
        this.versionName = lastVersion;
        this.message = updateText;
        this.downloadUrl = downloadUrl;
        this.forceUpdate = forceUpdate;
        this.silentDownload = silentDownload;
        this.hintLimit = hintLimit;
        this.silentThreshold = silentThreshold;

        this.savePath = savePath;
        this.appName = appName;

        this.updateListener = updateListener;

        // Computed once here; every later decision uses this value.
        versionGap = VersionTools.verNameToNumber(lastVersion) - VersionTools.verNameToNumber(curLocalVersion);
    }

    /**
     * 判断是否需要显示更新弹框，并记录提示次数
     *
     * @param limitHints 是否限制提示次数
     */
    private boolean canShowHint(boolean limitHints) {
        // 没有新版本时，不进行弹框
        if (versionGap <= 0) {
            return false;
        }

        // 强制更新，始终显示
        if (forceUpdate) {
            return true;
        }

        // 主动查看时，始终显示
        if (!limitHints) {
            return true;
        }

        // 设置升级提示最高限额
        String hintNumStr = (String) FileUtils.loadShared(context, "hintNum", versionName);
        int hintNum = 0;
        if (!TextUtils.isEmpty(hintNumStr)) {
            try {
                // An unparsable stored value counts as 0.
                hintNum = Integer.parseInt(hintNumStr);
            } catch (Exception e) {
            }
            // With hintLimit 3, stored counts 0, 1 and 2 allow a hint and save 1, 2 and 3; at 3
            // nothing is shown or written. An empty counter skips this check, so even a limit of 0
            // allows one hint.
            if (hintNum >= hintLimit) {
                return false;
            }
        }
        // Only the limited path reaches this line, so forced and user-started checks never use up
        // hints.
        FileUtils.saveShared(context, "hintNum", versionName, (hintNum + 1) + "");
        return true;
    }


    /**
     * Queried every time the dialog is about to show; returning null or a finishing Activity skips
     * the dialog.
     */
    public abstract Activity getCurrentActivity();

    /**
     * 结果回调对象
     */
    public static abstract class VersionUpdateListener extends DownloadCallBack {
        /**
         * Codes passed to onUnShowDialog to say why no dialog appeared.
         */
        public static final int UNSHOWN_HINT_LIMIT = 100; // 提示次数超过上限
        public static final int UNSHOWN_NOT_WIFI = 102; // 非 wifi 模式

        // 下载完成回调，isSilent 表示是否静默下载
        public abstract void downOk(File result, boolean isSilent);

        // 点击立即更新时回调
        public void onActionDown() {

        }

        // 点击稍后更新时回调
        public void onLaterUpdate() {

        }

        // 未满足弹框条件时回调
        public void onUnShowDialog(int unShowTag) {

        }
    }

    public static abstract class VersionUpdateSilentListener {
        public abstract void onShow();

        public abstract void onCancel();

        public abstract void onSureClick();
    }

    /**
     * 延迟模式下，5s 后进行静默安装
     */
    private void installDelayed(final File newFile) {
        // installMode changes only through the static silentInstall. With the default
        // MODE_STAR_LIMIT, an instance's silent download is not installed here.
        if (installMode == MODE_DELAYED_INSTALL) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    VersionTools.silentInstallNow(context, newFile, silentListener);
                }
            }, 5000);
        }
    }

    private void exitApp() {
        // onDestory cancels the download, notification and progress dialog before the app exits.
        onDestory();
        Tools.exitApp();
    }

    /**
     * 检查当前网络状态，并进行后续处理
     */
    public void checkNet() {
        String type = Tools.getNetWorkType(context);
        // A type string of "null" is treated as having no network: only a toast is shown.
        if ("null".equals(type)) {
            Toast.makeText(context.getApplicationContext(), "网络状态有问题哦", Toast.LENGTH_LONG).show();
            return;
        }
        if (!"wifi".equals(type)) {
            // On a non-Wi-Fi network, the user must confirm first, and "continue" starts a
            // download with notification and dialog. The confirmation shows only over a live
            // Activity; otherwise nothing happens and nothing downloads.
            final DialogManager dialogManager = new DialogManager(context);
            dialogManager.createDialog(new ViewManager(dialogManager)
                    .setView(new TitleMessageView(context)
                            .setText("您现在使用的是移动网络，\n是否继续升级？"))
                    .setView(new HButtonView(context)
                            .setPositiveText("继续", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogManager.cancel();
                                    startDownload(true);
                                }
                            }).setNegativeText("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialogManager.cancel();
                                }
                            })));
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialogManager.show();
            }
        } else {
            startDownload(true);
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    public boolean isSilent() {
        return silent;
    }

    /**
     * 是否需要升级，传入是否限制提示次数
     */
    public boolean isUpdata(boolean canContinue) {
        // Same tests as canShowHint but read-only: it never writes the counter, and an empty
        // counter returns true.
        if (versionGap <= 0) {
            return false;
        }
        // 强制更新，始终显示
        if (forceUpdate) {
            return true;
        }
        // 主动查看时，始终显示
        if (!canContinue) {
            return true;
        }

        // 设置升级提示最高限额
        String hintNumStr = (String) FileUtils.loadShared(context, "hintNum", versionName);
        if (!TextUtils.isEmpty(hintNumStr)) {
            int hintNum = 0;
            try {
                hintNum = Integer.parseInt(hintNumStr);
            } catch (Exception e) {
            }
            if (hintNum >= hintLimit) {
                return false;
            }
        }
        return true;
    }

    /**
     * 通过反射，将父类的 mShowing 成员置为 false
     */
    private void resetShowing(VersionDialog versionDialog) {
        try {
            // The mShowing field is looked up on VersionDialog's direct superclass and forced to
            // false while the dialog stays on screen; if the field is missing, the exception is
            // printed and nothing changes.
            Field field = versionDialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(versionDialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始更新行为
     *
     * @param canContinue 传入是否限制提示次数
     * @param silentListener   静默安装的回调
     */
    public void starUpdate(boolean canContinue, VersionUpdateSilentListener silentListener) {
        this.silentListener = silentListener;
        if (canShowHint(canContinue)) {
            // Passing silentDownload && canContinue means a user-started check (canContinue false)
            // never goes silent.
            if (isSilentCondition(forceUpdate, silentDownload && canContinue, versionGap, silentThreshold)) {
                // Silent downloads require Wi-Fi; otherwise the listener gets UNSHOWN_NOT_WIFI and
                // nothing downloads.
                if (!"wifi".equals(Tools.getNetWorkType(context))) {
                    updateListener.onUnShowDialog(VersionUpdateListener.UNSHOWN_NOT_WIFI);
                } else {
                    silent = true;
                    // false skips the notification, progress dialog and cancel listener, so a
                    // silent download shows nothing.
                    startDownload(false);
                }
            } else {
                silent = false;
                showUpdateDialog();
            }
        } else {
            updateListener.onUnShowDialog(VersionUpdateListener.UNSHOWN_HINT_LIMIT);
        }
    }

    /**
     * 显示更新版本对话框行为
     */
    private void showUpdateDialog() {
        // 依赖的页面已经不存在了
        if (getCurrentActivity() == null
                || getCurrentActivity().isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && getCurrentActivity().isDestroyed())) {
            // isDestroyed exists only from API 17, so older versions check only for null and
            // isFinishing.
            return;
        }

        final VersionDialog versionDialog = new VersionDialog(getCurrentActivity());
        // The title naming how many versions were missed is left out only for a forced, non-silent
        // update.
        if (!forceUpdate || silentDownload) {
            versionDialog.setTitle("你已经错过" + versionGap + "个版本了哦！当前版本修改内容：");
        }
        versionDialog.setMessage(message, forceUpdate)
                .setSureButton(context.getString(Tools.getIdByName(context, "string", "update_button_content")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateListener != null) {
                            updateListener.onActionDown();
                        }
                        if (forceUpdate) {
                            // 强制更新，直接下载
                            if (!silentDownload) {
                                // For a forced, non-silent update, a non-cancelable hint sits over
                                // the update dialog, which stays on screen with its showing flag
                                // reset.
                                hintDialog = new XhHintDialog(context);
                                hintDialog.setMessage("正在下载新版").setCancelable(false);
                                hintDialog.show();
                                resetShowing(versionDialog);
                                startDownload(true);
                            } else {
                                startDownload(true);
                                versionDialog.cancel();
                            }
                        } else {
                            // 非强制更新，启动检查流量
                            checkNet();
                            versionDialog.cancel();
                        }
                    }
                })
                .setCanselButton(context.getString(Tools.getIdByName(context, "string", "later_button_content")), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (updateListener != null) {
                            updateListener.onLaterUpdate();
                        }
                        if (forceUpdate) {
                            // On a forced update, choosing "later" shuts the app down instead of
                            // closing the dialog.
                            exitApp();
                        } else {
                            versionDialog.cancel();
                        }
                    }
                });
        if (forceUpdate) {
            // A forced update dialog cannot be cancelled with the back key.
            versionDialog.setCancelable(false);
        }
        versionDialog.show();
    }

    /**
     * 开始更新
     *
     * @param showHint 是否显示下载提示
     */
    private void startDownload(boolean showHint) {
        // 更新内容为空时不下载
        if (message == null) {
            return;
        }

        // 弹框设置 Cancel 监听
        if (showHint) {
            // The listener must be set before setDownLoadTip, which opens the progress dialog; its
            // toast appears only for non-silent downloads.
            setCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!silent) {
                        Toast.makeText(context, "版本更新中，请勿退出示例应用", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // 设置通知栏显示
            String notificationTitle = context.getString(Tools.getIdByName(context, "string", "notifaction_small_title"));
            // The notification cannot be swiped away, because canClear is false.
            setDownLoadTip(notificationTitle, appName, appName + "新版", icon, false);
        }

        // For example, appName "app" and versionName "2.1.0" save the file as "app_2.1.0.apk".
        starDownLoad(downloadUrl, savePath, appName + "_" + versionName + ".apk", false,
                new DownloadCallBack() {
                    @Override
                    public void downError(String error) {
                        // The forced update's hint goes, so the update dialog below it is usable again.
                        if (hintDialog != null) {
                            hintDialog.cancel();
                        }
                        if (updateListener != null) {
                            updateListener.downError(error);
                        }
                    }

                    @Override
                    public void downOk(File newFile) {
                        if (updateListener != null) {
                            // The listener gets the silent flag, so it can tell a silent download
                            // from one the user asked for.
                            updateListener.downOk(newFile, silent);
                        }
                        if (silent) {
                            // 静默安装模式
                            installDelayed(newFile);
                        } else {
                            // 手动安装模式
                            Toast.makeText(context.getApplicationContext(), "下载成功", Toast.LENGTH_SHORT).show();
                            // User path: a success toast, then the install flow for the downloaded
                            // file.
                            FileUtils.install(context, newFile);
                        }
                    }

                    @Override
                    public void starDown() {
                        if (updateListener != null) {
                            updateListener.starDown();
                        }
                    }
                });
    }
}
