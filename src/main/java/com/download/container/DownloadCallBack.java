package com.download.container;

import java.io.File;

/**
 * 下载回调：开始、进度（0-100）、完成（保存好的文件）、失败（失败说明）。
 * 各回调默认不做处理，使用方按需覆写。
 */
public abstract class DownloadCallBack {

    /**
     * 下载开始
     */
    public void starDown() {
    }

    /**
     * 下载进度，0-100
     */
    public void onProgressUpdate(int progress) {
    }

    /**
     * 下载完成
     *
     * @param file 保存好的文件
     */
    public void downOk(File file) {
    }

    /**
     * 下载失败
     *
     * @param error 失败说明
     */
    public void downError(String error) {
    }
}
