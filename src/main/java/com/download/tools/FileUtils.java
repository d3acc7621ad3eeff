/*
 * Wraps UtilFile and platform calls for the download module: age-aware deletion, the
 * external-storage path, launching the installer, and helpers for SharedPreferences and
 * stream-to-file saving.
 */
package com.download.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.garretix.download.R;

import java.io.File;
import java.io.InputStream;

import xh.basic.tool.UtilFile;

/**
 * 下载模块的文件与本地存储工具
 */
public class FileUtils {

    /**
     * 删除文件或目录（目录连同其中内容）
     *
     * @param path        文件或目录的完整路径
     * @param keepSeconds 最近 keepSeconds 秒内修改过的不删除；0 表示直接删除
     * @return 路径已不存在时为 true
     */
    public static boolean delSDFile(Context context, String path, int keepSeconds) {
        // The multiply is done in long, so large keepSeconds cannot overflow int. A missing file
        // reports lastModified 0, so its age is huge and it goes on to the delete. Example: with
        // keepSeconds 60 and a file changed 30 seconds ago, 30000 < 60000, so the file is kept and
        // false is returned.
        if (keepSeconds > 0 && System.currentTimeMillis() - new File(path).lastModified() < keepSeconds * 1000L) {
            return false;
        }
        return UtilFile.delete(path);
    }

    /**
     * 外部存储根目录的完整路径（结尾不带 /）
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 打开系统安装界面安装 apk；7.0 及以上通过 FileProvider 提供文件
     */
    public static void install(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authorities = context.getResources().getString(R.string.download_provider_authorities);
            uri = FileProvider.getUriForFile(context, authorities, file);
            // Without this grant the installer could not read the content uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 读取 SharedPreferences 中 fileName 文件的 key，没有时为 ""
     */
    public static Object loadShared(Context context, String fileName, String key) {
        return UtilFile.loadShared(context, fileName, key);
    }

    /**
     * 保存到 SharedPreferences 的 fileName 文件
     */
    public static void saveShared(Context context, String fileName, String key, String value) {
        UtilFile.saveShared(context, fileName, key, value);
    }

    /**
     * 把输入流写入文件，父目录不存在时创建；写完后关闭输入流
     *
     * @param filePath 文件的完整路径
     * @param append   是否追加到已有内容之后
     * @return 是否保存成功
     */
    public static boolean saveSDFile(String filePath, InputStream is, boolean append) {
        return UtilFile.saveFileToCompletePath(filePath, is, append);
    }
}
