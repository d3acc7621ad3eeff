/*
 * Downloads a URL with OkHttp into filePath, reporting byte progress as the body is read and the
 * final result on the main thread. downloadFileProgress gets headers from the callback, builds a
 * client whose interceptor wraps the response body to report progress, and enqueues an async call.
 * The OkHttp callback saves the body with saveSDFile and maps its result to a message that the
 * main-looper Handler forwards to the InterCallback. The inherited currentUrl, saved and
 * failReason are reset at the start of each download.
 */
package com.download.acore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import xh.basic.BasicConf;
import xh.basic.internet.FileDownloadCallback;
import xh.basic.internet.InterCallback;
import xh.basic.internet.progress.ProgressResponseBody;
import xh.basic.internet.progress.ProgressResponseListener;
import xh.basic.internet.progress.UtilInternetFile;
import xh.basic.tool.UtilLog;

/**
 * 下载文件类
 */

public class ReqInternetFile extends UtilInternetFile {
    private ReqInternetFile(Context ctx) {
    }

    private static Context context;
    private volatile static ReqInternetFile instance;

    /**
     * Lazy creation without a lock; init normally makes the first call.
     */
    public static ReqInternetFile in() {
        if (instance == null) {
            instance = new ReqInternetFile(context);
        }
        return instance;
    }

    public static ReqInternetFile init(Context ctx) {
        context = ctx;
        return in();
    }

    /**
     * 功能: 文件下载
     *
     * @param url      地址
     * @param filePath 文件保存的地址
     * @param callback 加载后返回执行
     */
    @Override
    public void downloadFileProgress(final String url, final String filePath, final InterCallback callback, final FileDownloadCallback progressCallback) {
        // Resets the inherited per-download state before a new request begins.
        currentUrl = url;
        saved = false;
        failReason = "";
//        获得自定义的请求头
        HashMap<String, String> params = new HashMap<>();
        LinkedHashMap<String, String> param_header = new LinkedHashMap<>();
        // The callback fills in request headers for this url and changeHeader adjusts them; the
        // result is copied onto the request below.
        Map<String, String> headers = changeHeader(url, callback.getReqHeader(params, url, param_header));
        UtilLog.print(BasicConf.logTag, "d", "------------------REQ_downloadFileProgress------------------\n" + url + "\nheader:" + headers.toString(), 7);

//        接收加载的界面参数
        // 定义Handler
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //加载成功
                    case 70:
                        callback.loaded(70, url, msg.obj);
                        break;
                    case 89:
                        callback.loaded(89, url, msg.obj);
                        break;
                    //加载错误
                    case FLAG_FAIL:
                        callback.loaded(FLAG_FAIL, url, "加载失败");
                        break;
                }
            }
        };
//        创建OkHttpClient，监听下载进度
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    // 拦截，监听下载进度
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        // The wrapped body calls onResponseProgress as bytes are consumed, so
                        // progress is reported while saveSDFile reads the stream, on the OkHttp
                        // worker thread rather than the main thread.
                        return response.newBuilder().body(new ProgressResponseBody(response.body(), new ProgressResponseListener() {
                            @Override
                            public void onResponseProgress(long bytesRead, long contentLength, boolean done) {
                                progressCallback.onProgress(bytesRead, contentLength, done);
                            }
                        })).build();
                    }
                })
//                设置超时时间
                .connectTimeout(BasicConf.timeoutSeconds, TimeUnit.SECONDS).writeTimeout(BasicConf.timeoutSeconds * 6, TimeUnit.SECONDS).readTimeout(BasicConf.timeoutSeconds * 6, TimeUnit.SECONDS);
        // A new client is built per download so the interceptor can close over this call's
        // progressCallback.
        OkHttpClient okHttpClient = okHttpBuilder.build();

        Request.Builder requestBuilder;
        Request request;
        requestBuilder = new Request.Builder().url(url);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            // header() replaces any value already set under the same name.
            requestBuilder.header(entry.getKey(), entry.getValue());
        }
        request = requestBuilder.build();
//        执行请求
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors before any response go straight to the FLAG_FAIL branch of the
                // handler.
                sendMessage(handler, FLAG_FAIL, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (null != response) {
                    // Only a successful answer is saved. The result code from saveSDFile decides the
                    // message: 3 becomes 70, 2 becomes 89, and any other value becomes error 10.
                    int flag = response.isSuccessful() ? saveSDFile(filePath, response.body().byteStream(), false) : SAVE_FAIL;
                    // Closed after saveSDFile returns, releasing the connection the body stream
                    // was read from.
                    response.close();
                    Log.i("downloadTag", "flag::" + flag + "::filePath:::" + filePath);
                    Message msg;
                    switch (flag) {
                        case SAVE_OK:
                            msg = handler.obtainMessage(70, filePath);
                            break;
                        case SAVE_EXISTS:
                            msg = handler.obtainMessage(89, filePath);
                            break;
                        default:
                            // A failed HTTP status, a failed save and any other code all become
                            // FLAG_FAIL with an empty string.
                            msg = handler.obtainMessage(FLAG_FAIL, "");
                            break;

                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }
}
