/*
 * Runs a download through DownloadCommon and mirrors it in two views: an optional progress dialog
 * over an Activity and a status-bar notification. Callers first configure the action string, the
 * cancel listener and whether to show the dialog. They then call setDownLoadTip, which builds the
 * notification and opens the dialog, and then starDownLoad, which starts the task. Each downloader
 * callback updates the dialog and notification first and is then passed on to the caller's
 * callback. The url, the notification and the dialog are single shared fields, so cancelDownLoad
 * acts on the task started last.
 */
package com.download.down;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.download.acore.MyNotifiction;
import com.download.acore.NotificationClick;
import com.download.container.DownloadCallBack;
import com.download.container.DownloadCommon;
import com.download.container.DownloadParent;
import com.garretix.download.R;

import java.io.File;

public class DownLoad {
    /**
     * Set by starDownLoad and cleared only when the downloader reports success or error;
     * cancelDownLoad leaves it unchanged.
     */
    protected boolean downloading = false;
    /**
     * Set to true in the constructor and passed as the "isOld" extra on every notification click
     * intent built here.
     */
    private boolean isOld = false;
    private Context context;
    private String actionStr;
    private boolean showProgressDialog = true;
    private MyNotifiction notification;
    private DownloadParent downloader;
    private DownloadCallBack callBack;
    private String url;
    protected CustomProgressDialog progressDialog;
    private DialogInterface.OnCancelListener cancelListener;


    /**
     * 构造方法 ctx：上下文
     */
    public DownLoad(Context ctx) {
        context = ctx;
        downloader = new DownloadCommon();
        isOld = true;
        Log.i("versionUpload", "DownLoad() isOld:" + isOld);
    }

    // 完成进度窗口
    private void completeProgressDialog() {
        if (null != progressDialog) {
            // complete() shows 100% before dismissing; the failure path uses dismissProgress
            // instead, so a failed download never shows a full bar.
            progressDialog.complete();
        }
    }

    // 关闭过程窗口
    private void dismissProgress() {
        hideProgressDialog();
    }

    // 显示失败状态 NOTIFICATION
    private void showDownloadFailed() {
        // Nothing happens unless setDownLoadTip has run, because that is the only place the
        // notification is created.
        if (notification != null) {
            Intent failIntent = new Intent(context, NotificationClick.class);
            failIntent.putExtra("isFail", true);
            notification.setSmlIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("下载失败")
                    .setProgressBar(0, 0, false)
                    .setClickIntent(failIntent)
                    .show();
        }
    }

    // 显示完成状态 NOTIFICATION
    private void showDownloadSuccess(File file) {
        if (notification != null) {
            Intent completeIntent = new Intent(context, NotificationClick.class);
            completeIntent.putExtra("isDownOk", true);
            completeIntent.putExtra("isOld", isOld);
            Uri uri;
            // From API 24, file URIs may not be passed to other apps. So the file is exposed
            // through a FileProvider under the authority read from resources, with read permission
            // granted on the intent. Older versions use a plain file URI and the new-task flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                completeIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authorities = context.getResources().getString(R.string.download_provider_authorities);
                uri = FileProvider.getUriForFile(this.context, authorities, file);
            } else {
                completeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(file);
            }
            // The uri travels as an extra named "uri", not as the intent's data.
            completeIntent.putExtra("uri", uri);

            notification.setSmlIcon(android.R.drawable.stat_sys_download_done)
                    .setContentText("下载完成")
                    .setProgressBar(100, 100, false)
                    .setClickIntent(completeIntent)
                    .show();
        }
    }

    // 关闭过程窗口
    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private void openProgressDialog() {
        // A dialog closed by an earlier download is replaced by a new one.
        if (showProgressDialog && (null == progressDialog || !progressDialog.isShowing()) && context instanceof Activity) {
            progressDialog = new CustomProgressDialog(context);
            progressDialog.setActionStr(actionStr);

            if (null != cancelListener) {
                progressDialog.setOnCancelListener(cancelListener);
            }

            // For a finishing Activity, the dialog is never shown. The cancel listener is called
            // directly with the unshown dialog, as if it had been cancelled, and the field is
            // cleared.
            if (((Activity) context).isFinishing()) {
                if (null != cancelListener) {
                    cancelListener.onCancel(progressDialog);
                }
                progressDialog = null;
                return;
            }

            progressDialog.show();
            // The dialog's bar is timed and does not follow the download; only the notification
            // reflects real progress.
            progressDialog.autoProgress();
        }
    }

    // 显示进度 NOTIFICATION
    private void updateNotificationProgress(int num) {
        if (notification != null) {
            Log.i("sampleTag", "onProgressUpdate::num::" + num);
            // The maximum is fixed at 100, so num is treated as a percentage, for example 42 fills
            // 42 of 100.
            notification.setProgressBar(100, num, false).show();
        }
    }

    /**
     * 取消 NOTIFICATION 显示
     */
    public void cacelNotification() {
        if (notification != null) {
            notification.cancel();
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownLoad() {
        // Uses the url saved by the most recent starDownLoad; before any start it is null.
        downloader.stopDownLoad(url);
        cacelNotification();
        cancelProgress();
    }

    private void cancelProgress() {
        hideProgressDialog();
    }

    /**
     * get ActionStr actionStr:自定义的显示action内容
     */
    public String getActionStr() {
        return actionStr;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }

    /**
     * 当activity销毁时需要调用该方法
     */
    public void onDestory() {
        // Stops the task and removes the notification and dialog through cancelDownLoad.
        cancelDownLoad();
    }

    /**
     * set ActionStr actionStr:自定义的显示action内容
     */
    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    /**
     * set CancelListener cancelListener:cancel监听
     */
    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
    }

    /**
     * set DownLoadTip notifyTitle:notification的标题 title：下载任务标题
     * content：说明内容 smlIcon：notification的图标， canClear：notification是否允许手动清除
     */
    public DownLoad setDownLoadTip(String notifyTitle, String title, String content,
                                   int smlIcon, boolean canClear) {

        // This default click intent reports isDownOk false; the success and failure states replace
        // it with their own intents.
        Intent clickIntent = new Intent(context, NotificationClick.class);
        clickIntent.putExtra("isDownOk", false);
        clickIntent.putExtra("isOld", isOld);
        Log.i("versionUpload", "setNotifaction() isOld:" + isOld);
        // The notification is built only once, so the notifyTitle and click intent of the first
        // call persist; later calls only update the title, text, icon and clear flag.
        if (notification == null) {
            notification = new MyNotifiction(context, "vs_item_notification", notifyTitle, clickIntent, android.R.drawable.stat_sys_download);
        }
        notification.setTitle(title)
                .setContentText(content)
                .setIcon(smlIcon)
                .setIsCanClear(canClear);
        // Because the dialog opens here, setActionStr, setCancelListener and setShowProgressDialog
        // must be called before this method to take effect.
        openProgressDialog();
        return this;
    }

    /**
     * set ShowProgressDialog showProgressDialog:整体进度窗口是否显示
     */
    public void setShowProgressDialog(boolean showProgressDialog) {
        this.showProgressDialog = showProgressDialog;
    }

    /**
     * 开始下载任务： url：下载内容的路径 savePath：保存路径 saveFileName ： 保存名 ； callBack
     * ：下载回调监听
     */
    public void starDownLoad(String url, String savePath, String saveFileName, boolean showDialog,
                             DownloadCallBack callBack) {
        // Set before the downloader starts, so the flag is already true when starDown is reported.
        downloading = true;
        this.url = url;
        this.callBack = callBack;
        // The caller's callback must be non-null for error, success and start, since each is
        // forwarded unconditionally. Progress updates go only to the notification, not to the
        // caller.
        downloader.starDownLoad(context, url, savePath, saveFileName, showDialog, new DownloadCallBack() {

            @Override
            public void downError(String error) {
                downloading = false;
                dismissProgress();
                showDownloadFailed();
                DownLoad.this.callBack.downError(error);
            }

            @Override
            public void downOk(File result) {
                downloading = false;
                completeProgressDialog();
                showDownloadSuccess(result);
                DownLoad.this.callBack.downOk(result);
            }

            @Override
            public void onProgressUpdate(int num) {
                super.onProgressUpdate(num);
                updateNotificationProgress(num);
            }

            @Override
            public void starDown() {
                DownLoad.this.callBack.starDown();
            }
        });
        // Shows the notification in its configured initial state once the task has been handed
        // off; without setDownLoadTip, nothing appears.
        if (notification != null) {
            notification.show();
        }
    }
}
