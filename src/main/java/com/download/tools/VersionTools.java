/*
 * Converts version names to integers for comparison. Once an update has been downloaded in the
 * background, it asks the user through an XhDialog before opening the installer, and installs
 * straight away when no live Activity is available.
 */
package com.download.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.download.down.VersionUpload.VersionUpdateSilentListener;
import com.xh.windowview.XhDialog;

import java.io.File;

/**
 * 版本号换算与静默下载后的安装
 */
public class VersionTools {

    /**
     * 版本名转成可比较的数字：去掉分隔符后依次拼接各段数字，如 "3.2.1" -> 321；
     * 两个版本数字之差即相差的版本数。无法解析时为 0。
     */
    public static int verNameToNumber(String verName) {
        try {
            // Every non-digit is stripped, so "3.2.1" and "v3.2.1" both give 321 and "3.10.1"
            // gives 3101. Null input, a name with no digits, or more digits than an int holds all
            // throw, and the result is 0.
            return Integer.parseInt(verName.replaceAll("\\D", ""));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 新版本已在后台下载好：在当前页面弹框询问是否安装，确定后打开系统安装界面；
     * 不在页面中（context 不是可用的 Activity）时直接打开安装界面。
     *
     * @param file     已下载的安装包
     * @param listener 弹框显示、取消、点击安装的回调，可为 null
     */
    public static void silentInstallNow(final Context context, final File file, final VersionUpdateSilentListener listener) {
        // A missing or non-regular file returns silently, with none of the listener callbacks.
        if (file == null || !file.isFile()) {
            return;
        }
        // In this branch the installer opens directly and no listener callback fires.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            FileUtils.install(context, file);
            return;
        }
        final XhDialog dialog = new XhDialog(context);
        dialog.setTitle("新版本已下载完成")
                .setMessage("是否立即安装新版本？")
                .setCanselButton("以后再说", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setSureButton("立即安装", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                        if (listener != null) {
                            listener.onSureClick();
                        }
                        FileUtils.install(context, file);
                    }
                });
        dialog.show();
        if (listener != null) {
            listener.onShow();
        }
    }
}
