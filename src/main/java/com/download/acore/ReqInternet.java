/*
 * Process-wide singleton over UtilInternet that fetches a URL as a stream, writes it to a file and
 * reports the saved path back on the main thread. getInputStream wires a main-looper Handler into
 * a SaveCallback, which hands the stream to a SaveRunnable on a new thread. The static context
 * comes from init, which must run before getInputStream.
 */
package com.download.acore;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;

/**
 * 处理网络请求模块
 */

public class ReqInternet extends UtilInternet {
    private ReqInternet() {
    }

    private static Context context;
    private volatile static ReqInternet instance;

    /**
     * Double-checked locking; the volatile field keeps another thread from seeing a half-built
     * instance.
     */
    private static ReqInternet obtainInstance() {
        if (instance == null) {
            synchronized (ReqInternet.class) {
                if (instance == null) {
                    instance = new ReqInternet();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored context, so the Handler in getInputStream uses the looper of
     * the latest one.
     */
    public static ReqInternet init(Context ctx) {
        context = ctx;
        return obtainInstance();
    }

    /**
     * 功能: 请求url，并把返回的输入流保存到fileDir + fileName
     *
     * @param url
     * @param callback 返回界面的参数
     */
    public void getInputStream(String url, String fileDir, String fileName, final InterCallback callback) {
        final String saveFilePath = fileDir + fileName;
        Handler handler = new Handler(context.getMainLooper(), new Handler.Callback() {
            public boolean handleMessage(Message message) {
                // Only message 70, posted by SaveRunnable with the saved path as obj, reaches the
                // callback; other codes are ignored. Returning false lets the Handler's own
                // handleMessage run as well.
                if (message.what == 70) {
                    callback.loaded(70, message.obj.toString(), message.obj);
                }
                return false;
            }
        });
        super.getInputStream(url, new SaveCallback(this, saveFilePath, handler, callback));
    }
}
