/*
 * Sends GET, form POST and raw-stream requests over one lazily built OkHttpClient and reports each
 * outcome as an InterCallback.loaded flag. Every request first passes through newRequest, which
 * asks the callback for headers, cleans them with changeHeader and rejects bad URLs. execute then
 * runs the request asynchronously, reads the whole body and hands code and text to onAnswer, which
 * subclasses override to parse their server's format. Results are posted to the main thread
 * through sendLoaded. The exception is a successful stream in getInputStream, which is delivered
 * on the OkHttp thread so the receiver can read the body there. cancel finds queued or running
 * calls by URL on the shared client.
 */
package xh.basic.internet;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import xh.basic.BasicConf;
import xh.basic.tool.UtilLog;

/**
 * 网络请求基础类(OkHttp)，代理按JVM/系统的代理设置(OkHttp默认的ProxySelector)
 * 结果通过InterCallback.loaded返回，除数据流(70)外都在主线程回调
 */
public class UtilInternet {
    /** 请求失败：连不上服务器、超时等 */
    public static final int FLAG_FAIL = 10;
    /** 服务器回答了，但HTTP状态不是2xx或内容不是约定的格式 */
    public static final int FLAG_BAD_ANSWER = 30;
    /** 服务器返回了错误(见plug.basic.ReqInternet) */
    public static final int FLAG_ERROR = 40;
    /** 成功 */
    public static final int FLAG_OK = 50;
    /** 成功，数据为响应的输入流(getInputStream) */
    public static final int FLAG_STREAM = 70;
    /** 请求失败时给界面的提示 */
    public static final String MSG_FAIL = "网络异常，请稍后重试";

    /**
     * Shared by all instances and by cancel, so cancel only sees calls made through this client.
     */
    private static OkHttpClient client;

    /** 共用的OkHttpClient，超时按BasicConf.timeoutSeconds(秒) */
    private static synchronized OkHttpClient getClient() {
        // Built once under the class lock, so later changes to BasicConf.timeoutSeconds have no
        // effect; with 10 the connect timeout is 10 s and the read and write timeouts are 30 s
        // each.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(BasicConf.timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(BasicConf.timeoutSeconds * 3, TimeUnit.SECONDS)
                    .writeTimeout(BasicConf.timeoutSeconds * 3, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /**
     * GET请求
     * @param url      地址(参数在地址中)
     * @param callback 回调
     */
    public void doGet(String url, InterCallback callback) {
        // The empty map is only for getReqHeader and logging; GET parameters stay in the URL.
        Request.Builder builder = newRequest(url, new LinkedHashMap<String, String>(), callback);
        if (builder != null) {
            execute(url, builder.get().build(), callback);
        }
    }

    /**
     * POST请求(application/x-www-form-urlencoded)
     * @param params 形如"a=1&b=2"的参数
     */
    public void doPost(String url, String params, InterCallback callback) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // Pairs split at the first '=', so "a=1&b=&c&d=x=y" gives a=1, b="", c="" and d="x=y";
        // empty pieces from "&&" are skipped, and a repeated key keeps its last value.
        for (String pair : params.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int index = pair.indexOf('=');
            if (index < 0) {
                map.put(pair, "");
            } else {
                map.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        doPost(url, map, callback);
    }

    /**
     * POST请求(application/x-www-form-urlencoded)
     * @param params 参数，按Map的顺序发送
     */
    public void doPost(String url, Map<String, String> params, InterCallback callback) {
        // The copy keeps the caller's order and lets getReqHeader see the parameters without
        // touching the caller's map.
        LinkedHashMap<String, String> map = new LinkedHashMap<>(params);
        Request.Builder builder = newRequest(url, map, callback);
        if (builder == null) {
            return;
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // FormBody.add throws on a null key or value, so params must not contain them.
            body.add(entry.getKey(), entry.getValue());
        }
        execute(url, builder.post(body.build()).build(), callback);
    }

    /**
     * 请求url，把响应的输入流交给callback：成功时在请求线程回调loaded(FLAG_STREAM, url, InputStream)，
     * 由接收方读完并关闭；失败时在主线程回调FLAG_FAIL或FLAG_BAD_ANSWER，数据为错误信息
     */
    public void getInputStream(final String url, final InterCallback callback) {
        Request.Builder builder = newRequest(url, new LinkedHashMap<String, String>(), callback);
        if (builder == null) {
            return;
        }
        // Bypasses execute and onAnswer: the body is not read here, so a subclass's answer parsing
        // never applies to streams.
        getClient().newCall(builder.get().build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UtilLog.print(BasicConf.logTag, "w", "getInputStream failed " + url + ": " + e, 0);
                sendLoaded(callback, FLAG_FAIL, MSG_FAIL, MSG_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    // Called on the OkHttp thread; the response stays open until the receiver
                    // closes the stream.
                    callback.loaded(FLAG_STREAM, url, body.byteStream());
                } else {
                    String msg = "HTTP " + response.code();
                    // Closed here because no receiver gets this response.
                    response.close();
                    sendLoaded(callback, FLAG_BAD_ANSWER, msg, msg);
                }
            }
        });
    }

    /**
     * 取消地址为url的请求(排队中或进行中的)，取消的请求按FLAG_FAIL回调
     */
    public static void cancel(String url) {
        // Null and URLs OkHttp can't parse cancel nothing.
        HttpUrl target = url == null ? null : HttpUrl.parse(url);
        if (target == null) {
            return;
        }
        Dispatcher dispatcher = getClient().dispatcher();
        // Both lists are copied into one before cancelling; matching compares parsed HttpUrl
        // values, so addresses that normalize the same match.
        List<Call> calls = new ArrayList<>(dispatcher.queuedCalls());
        calls.addAll(dispatcher.runningCalls());
        for (Call call : calls) {
            if (target.equals(call.request().url())) {
                call.cancel();
            }
        }
    }

    /**
     * 整理要发送的请求头：去掉名字或值为空的项(OkHttp不接受null)，值中的换行换成空格
     * @param url    请求地址
     * @param header callback.getReqHeader得到的请求头
     * @return 实际发送的请求头
     */
    public Map<String, String> changeHeader(String url, Map<String, String> header) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // Empty names and null values are dropped, while empty values are kept; CR and LF
            // become spaces, so "a\r\nb" is sent as "a  b" rather than making OkHttp throw on
            // control characters.
            if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                result.put(entry.getKey(), entry.getValue().replace('\r', ' ').replace('\n', ' '));
            }
        }
        return result;
    }

    /**
     * 服务器回答后在请求线程调用，决定给回调的结果；这里2xx时给FLAG_OK和响应文本
     * 子类按自己服务器的格式解析
     */
    protected void onAnswer(String url, int httpCode, String body, InterCallback callback) {
        // Any 2xx is a success with the body text, even if it is empty; other codes give
        // FLAG_BAD_ANSWER with, e.g., "HTTP 404" as both msg and data.
        if (httpCode >= 200 && httpCode < 300) {
            sendLoaded(callback, FLAG_OK, url, body);
        } else {
            String msg = "HTTP " + httpCode;
            sendLoaded(callback, FLAG_BAD_ANSWER, msg, msg);
        }
    }

    /** 在主线程回调loaded */
    protected void sendLoaded(final InterCallback callback, final int flag, final String msg, final Object data) {
        // Posting to the main looper makes this callable from any thread, including OkHttp's.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.loaded(flag, msg, data);
            }
        });
    }

    /** 建立请求并加上callback给的请求头；地址不对时回调FLAG_FAIL并返回null */
    private Request.Builder newRequest(String url, LinkedHashMap<String, String> params, InterCallback callback) {
        // Headers are gathered before the URL is checked, so getReqHeader runs even for a URL that
        // is then rejected.
        Map<String, String> header = changeHeader(url, callback.getReqHeader(new HashMap<String, String>(), url, params));
        UtilLog.print(BasicConf.logTag, "d", "------------------REQ------------------\n" + url + "\nparams:" + params + "\nheader:" + header, 0);
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(url);
        } catch (Exception e) {
            // 地址为空或不是http(s)
            UtilLog.print(BasicConf.logTag, "w", "bad url " + url + ": " + e, 0);
            // The caller still gets exactly one loaded call, and the null return stops doGet,
            // doPost and getInputStream from sending.
            sendLoaded(callback, FLAG_FAIL, MSG_FAIL, MSG_FAIL);
            return null;
        }
        for (Map.Entry<String, String> entry : header.entrySet()) {
            // header() replaces any earlier value with the same name.
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /** 执行请求，答案交给onAnswer */
    private void execute(final String url, Request request, final InterCallback callback) {
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UtilLog.print(BasicConf.logTag, "w", "request failed " + url + ": " + e, 0);
                sendLoaded(callback, FLAG_FAIL, MSG_FAIL, MSG_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String body;
                try {
                    // The whole body is read into memory as a string before the response is
                    // closed.
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    // A read error is reported the same way as a network failure.
                    onFailure(call, e);
                    return;
                } finally {
                    // Closes the response on both paths, including when string() throws.
                    response.close();
                }
                UtilLog.print(BasicConf.logTag, "d", "------------------RES------------------\n" + url + "\n" + code + " " + body, 0);
                // Runs on the OkHttp thread; the base onAnswer reaches the main thread through
                // sendLoaded.
                onAnswer(url, code, body, callback);
            }
        });
    }
}
