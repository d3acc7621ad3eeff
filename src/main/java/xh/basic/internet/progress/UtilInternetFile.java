/*
 * Base for downloaders that report progress. Subclasses implement downloadFileProgress and store
 * the received stream with saveSDFile, which writes through UtilFile and keeps the old file when
 * the new content matches. The volatile fields describe the single download in progress.
 * saveSDFile sets saved, and on failure also failReason, which sendMessage sends when given a null
 * object. Results come back as three int codes: saved, unchanged and failed.
 */
package xh.basic.internet.progress;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import xh.basic.BasicConf;
import xh.basic.internet.FileDownloadCallback;
import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilLog;

/**
 * 带进度的文件下载基础类；子类实现downloadFileProgress，用saveSDFile保存下载的流
 * 一个实例同时进行一个下载：currentUrl、saved、failReason是当前下载的状态，子类在开始下载时重置
 */
public abstract class UtilInternetFile extends UtilInternet {
    /** 保存成功 */
    public static final int SAVE_OK = 3;
    /** 文件已存在且内容相同，未改动 */
    public static final int SAVE_EXISTS = 2;
    /** 保存失败 */
    public static final int SAVE_FAIL = 1;

    /** 当前下载的地址，写进保存日志和失败信息 */
    protected volatile String currentUrl = "";
    /** 当前下载是否已完整保存；saveSDFile结束时为false则删除没写完的文件 */
    protected volatile boolean saved = false;
    /** 当前下载失败的原因，""为没有失败；sendMessage的obj为null时发送它 */
    protected volatile String failReason = "";

    /**
     * 下载文件并报告进度
     * @param url              地址
     * @param filePath         保存的完整路径
     * @param callback         结束时回调
     * @param progressCallback 进度回调
     */
    public abstract void downloadFileProgress(String url, String filePath, InterCallback callback, FileDownloadCallback progressCallback);

    /**
     * 发送消息到handler
     * @param obj 消息内容；为null时发送当前下载失败的原因failReason
     */
    public void sendMessage(Handler handler, int what, Object obj) {
        // obtainMessage ties the message to handler, so it is delivered on that handler's thread.
        Message msg = handler.obtainMessage(what, obj != null ? obj : failReason);
        handler.sendMessage(msg);
    }

    /**
     * 保存下载的流，保存后关闭流
     * @param filePath 完整路径
     * @param in       输入流
     * @param append   true接在已有文件后面(续传)；false先写到临时文件，写完后与已有文件比较，相同则保留原文件
     * @return SAVE_OK(3)已保存，SAVE_EXISTS(2)相同的文件已存在，其他为失败(失败原因在failReason)
     */
    public int saveSDFile(String filePath, InputStream in, boolean append) {
        File file = new File(filePath);
        // 覆盖时先写临时文件，失败不会破坏已有文件
        File target = append ? file : new File(filePath + ".temp");
        // UtilFile's boolean result alone decides whether the write counts as saved.
        saved = UtilFile.saveFileToCompletePath(target.getPath(), in, append);
        int result = SAVE_OK;
        if (saved && !append) {
            try {
                // Identical content keeps the existing file untouched, and the temp copy is
                // deleted below.
                if (file.exists() && sameContent(file, target)) {
                    result = SAVE_EXISTS;
                } else if (file.exists() && !file.delete() || !target.renameTo(file)) {
                    saved = false;
                }
            } catch (IOException e) {
                saved = false;
            }
        }
        if (!append) {
            // 去掉临时文件(已换上时它已不在)；续传时保留已写部分以便再续
            target.delete();
        }
        if (!saved) {
            // An append failure still leaves the partly written file in place.
            failReason = "保存失败：" + filePath;
            UtilLog.print(BasicConf.logTag, "w", "save " + currentUrl + " -> " + filePath + " failed", 0);
            return SAVE_FAIL;
        }
        UtilLog.print(BasicConf.logTag, "d", "saved " + currentUrl + " -> " + filePath + " (" + result + ")", 0);
        return result;
    }

    /** 两个文件内容是否相同 */
    private static boolean sameContent(File a, File b) throws IOException {
        // Different lengths settle the question without opening either file.
        if (a.length() != b.length()) {
            return false;
        }
        try (InputStream ia = new BufferedInputStream(new FileInputStream(a));
             InputStream ib = new BufferedInputStream(new FileInputStream(b))) {
            int ca;
            // Compares byte by byte through buffered streams; the final read confirms that b ends
            // together with a.
            while ((ca = ia.read()) != -1) {
                if (ca != ib.read()) {
                    return false;
                }
            }
            return ib.read() == -1;
        }
    }
}
