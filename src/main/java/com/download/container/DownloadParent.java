package com.download.container;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 下载器的父类：子类先调用 super.starDownLoad 做公共检查（下载地址、保存位置）并建好保存目录，
 * 返回 false 时已通过 downError 报告原因，子类不再继续下载。
 */
public abstract class DownloadParent {
    protected static final String TAG = "downloadTag";

    /**
     * 开始下载
     *
     * @param context    上下文
     * @param url        下载地址
     * @param saveDir    保存目录（以 / 结尾）
     * @param saveName   保存的文件名
     * @param showDialog 是否显示下载弹框
     * @param callBack   下载回调
     * @return 是否可以继续下载
     */
    public boolean starDownLoad(Context context, String url, String saveDir, String saveName, boolean showDialog, DownloadCallBack callBack) {
        Log.i(TAG, "starDownLoad:" + url + " -> " + saveDir + saveName);
        if (TextUtils.isEmpty(url)) {
            callBack.downError("下载地址为空");
            return false;
        }
        if (TextUtils.isEmpty(saveDir) || TextUtils.isEmpty(saveName)) {
            callBack.downError("保存路径为空");
            return false;
        }
        File dir = new File(saveDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            callBack.downError("无法创建保存目录");
            return false;
        }
        return true;
    }

    /**
     * 停止下载；子类在此之后取消各自的任务并清理未完成的文件
     *
     * @param url 下载地址
     */
    public void stopDownLoad(String url) {
        Log.i(TAG, "stopDownLoad:" + url);
    }
}
