/*
 * Sends GET requests that carry a token header, fetching the token once through ReqInternet before
 * the first such request. While the fetch is running, calls are queued in waiting; the first
 * queued call is the one that starts the fetch. When the fetch ends, the queue is drained outside
 * the lock, and each request is then either sent or failed with the fetch's error. Once a token is
 * stored, later calls are sent at once.
 */
package plug.basic;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import acore.tools.StringManager;
import xh.basic.BasicConf;
import xh.basic.internet.InterCallback;

/**
 * 带token的接口请求：第一次请求前从StringManager.tokenUrl取token(之后复用)，请求头"token"带上它
 */
public class ReqEncyptInternet extends ReqInternet {
    /**
     * Volatile so that the double-checked creation in in() publishes a fully built instance.
     */
    private static volatile ReqEncyptInternet instance;

    /** 取到的token，还没取到时为null */
    private String token;
    /** 等待token的请求；不为空时正在取token */
    private final List<TokenCallback> waiting = new ArrayList<>();

    private ReqEncyptInternet() {
    }

    /** 请求实例 */
    public static ReqEncyptInternet in() {
        if (instance == null) {
            synchronized (ReqEncyptInternet.class) {
                if (instance == null) {
                    instance = new ReqEncyptInternet();
                }
            }
        }
        return instance;
    }

    /**
     * 带token的GET请求，回调同ReqInternet.doGet
     */
    public synchronized void doGetEncypt(String url, InterCallback callback) {
        TokenCallback request = new TokenCallback(url, callback);
        // A stored token means no fetch is needed, so the request goes out directly through the
        // inherited doGet.
        if (token != null) {
            doGet(url, request);
            return;
        }
        waiting.add(request);
        // Only the first waiter starts a fetch. For example, three calls made before the answer
        // arrives produce one token request and three queued gets.
        if (waiting.size() == 1) {
            fetchToken();
        }
    }

    /** 取token，结束后发出等待的请求(取不到时把错误交给它们) */
    private void fetchToken() {
        ReqInternet.in().doGet(StringManager.tokenUrl, new InternetCallback(BasicConf.context) {
            @Override
            public void loaded(int flag, String msg, Object data) {
                // The token is read from the first record of the data. A success answer without a
                // non-empty token is turned into a bad-answer failure just below.
                String newToken = flag >= FLAG_OK ? StringManager.getFirstMap(data).get("token") : null;
                if (flag >= FLAG_OK && TextUtils.isEmpty(newToken)) {
                    newToken = null;
                    flag = FLAG_BAD_ANSWER;
                    msg = "token获取失败";
                    data = msg;
                }
                List<TokenCallback> requests;
                // The token and the queue change under the same lock that doGetEncypt uses. A call
                // made after the drain therefore either sees the new token or becomes the first
                // waiter and starts a new fetch.
                synchronized (ReqEncyptInternet.this) {
                    token = newToken;
                    requests = new ArrayList<>(waiting);
                    waiting.clear();
                }
                // Requests are sent or failed after leaving the lock, so no callback runs while
                // this instance's lock is held.
                for (TokenCallback request : requests) {
                    if (newToken != null) {
                        doGet(request.url, request);
                    } else {
                        // On failure, each caller gets the fetch's flag, message and data, and the
                        // token stays null, so the next call starts a new fetch.
                        request.callback.loaded(flag, msg, data);
                    }
                }
            }
        });
    }

    /** 一个带token的请求：在请求头加上token，结果交给原回调 */
    private class TokenCallback extends InterCallback {
        final String url;
        final InterCallback callback;

        TokenCallback(String url, InterCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
            Map<String, String> result = callback.getReqHeader(header, url, params);
            // Reads the current token when the header is built and adds it after the caller's own
            // headers.
            result.put("token", token);
            return result;
        }

        @Override
        public void loaded(int flag, String msg, Object data) {
            callback.loaded(flag, msg, data);
        }
    }
}
