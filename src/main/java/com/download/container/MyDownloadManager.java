/*
 * Runs downloads through the system DownloadManager and keys all bookkeeping by the source URL:
 * starDownLoad fills three maps with the enqueue id, the absolute target path and the caller's
 * callback. Completion and errors are not observed here; outside code must call downLoadOk or
 * downloadError, which look up finished ids and notify the stored callbacks. stopDownLoad removes
 * one URL's system download and local file, and stopDownLoadAll removes every queued system
 * download. One instance, built from the first context passed, serves the process.
 */
package com.download.container;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.download.tools.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MyDownloadManager extends DownloadParent {

    private Context context;
    private Map<String, Long> downloadIds;//文件下载ID
    private Map<String, String> downloadPaths;//文件下载路径
    private Map<String, DownloadCallBack> callBacks;//下载成功或失败回调
    private DownloadManager downloadManager;
    private static volatile MyDownloadManager instance;

    /**
     * Only the system DownloadManager is taken from this context; the context field is set later
     * by starDownLoad.
     */
    private MyDownloadManager(Context context) {
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        downloadIds = new HashMap<>();
        downloadPaths = new HashMap<>();
        callBacks = new HashMap<>();
    }

    /**
     * Double-checked locking on the class; later calls ignore their context argument.
     */
    public static MyDownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MyDownloadManager.class) {
                if (instance == null) {
                    instance = new MyDownloadManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 下载完成
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void downLoadOk() {
        // Handles at most one finished download per call: after removing its key the loop breaks,
        // which also avoids the ConcurrentModificationException the for-each would throw on its
        // next step.
        for (String key : downloadIds.keySet()) {
            long id = downloadIds.get(key);
            if (!getDownloadIsOk(id)) {
                continue;
            }
            downloadIds.remove(key);
            downloadManager.getUriForDownloadedFile(id);
            String mimeString = downloadManager.getMimeTypeForDownloadedFile(id);
            // A download the system finished but could not type is reported as a parse error, and
            // its entry stays in downloadPaths.
            if (!TextUtils.isEmpty(mimeString)) {
                callBacks.get(key).downOk(new File(downloadPaths.get(key)));
                downloadPaths.remove(key);
            } else {
                callBacks.get(key).downError("解析错误");
            }
            break;
        }
    }

    /**
     * 下载出错
     */
    public void downloadError() {
        // Every URL still tracked gets the error, since nothing here tells which one failed.
        for (String key : downloadIds.keySet()) {
            callBacks.get(key).downError("网络错误");
        }
    }

    /**
     * Returns true only when the system has a row for id with STATUS_SUCCESSFUL; running, failed
     * or removed downloads give false.
     */
    public boolean getDownloadIsOk(long id) {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(id);
        Cursor cur = downloadManager.query(query);
        if (cur.moveToFirst()) {
            int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int status = cur.getInt(columnIndex);
            cur.close();
            // 下载完成
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                return true;
            }
        }
        cur.close();
        return false;
    }

    /**
     * 判断DownLoadManager是否可用
     *
     * @param context
     * @return
     * @throws IllegalArgumentException
     */
    public boolean isOk(Context context) {
        // 先判断是否可用
        int state = context.getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");
        // Any of the three disabled states of the downloads provider marks the manager unusable.
        return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER);
    }

    /**
     * 开始下载
     *
     * @param context
     * @param path
     * @param saveDir
     * @param saveName
     * @param showDialog
     * @param callBack
     * @return
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean starDownLoad(Context context, String path, String saveDir, String saveName, boolean showDialog, DownloadCallBack callBack) {
        boolean flag = super.starDownLoad(context, path, saveDir, saveName, showDialog, callBack);
        if (!flag) {
            return flag;
        }
        this.context = context;
        // The public-dir request API wants a directory relative to external storage, so the
        // absolute FileUtils.getExternalPath() prefix is stripped, leaving only the part after it.
        saveDir = saveDir.replace(FileUtils.getExternalPath(), "");
        // mimeString may be null when the URL has no known extension.
        String mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(path));
        request.setAllowedOverRoaming(false);
        request.setMimeType(mimeString);
        // A hidden notification keeps the system from showing its own progress entry.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        File file = Environment.getExternalStoragePublicDirectory(saveDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        request.setDestinationInExternalPublicDir(saveDir, saveName);
        long id = downloadManager.enqueue(request);//加入下载队列，此步骤相当于给下载加了个标识
        downloadIds.put(path, id);
        // Joined without separators, so saveDir must start and end with one for the stored path to
        // match where the system writes.
        downloadPaths.put(path, Environment.getExternalStorageDirectory().getAbsolutePath() + saveDir + saveName);
        callBacks.put(path, callBack);
        callBack.starDown();
        return flag;
    }

    /**
     * Cancels a download. If the download has already started, then the partially downloaded file will be removed.
     *
     * @param path
     */
    @Override
    public void stopDownLoad(String path) {
        super.stopDownLoad(path);
        try {
            // An untracked path makes get return null and unboxing it throws; the catch keeps stop
            // quiet in that case.
            downloadManager.remove(downloadIds.get(path));
        } catch (Exception e) {

        }
        // Drops this URL's entry unless it already succeeded, and deletes its file; other
        // downloads keep running.
        Iterator<String> iterator = downloadIds.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            long id = downloadIds.get(key);
            if (key.equals(path) && !getDownloadIsOk(id)) {
                iterator.remove();
                FileUtils.delSDFile(context, downloadPaths.get(key), 0);
            }
        }
    }

    /**
     * Only the system downloads are removed; the maps and files are left as they are.
     */
    public void stopDownLoadAll() {
        for (String key : downloadIds.keySet()) {
            long id = downloadIds.get(key);
            try {
                downloadManager.remove(id);
            } catch (Exception e) {

            }
        }
    }
}
