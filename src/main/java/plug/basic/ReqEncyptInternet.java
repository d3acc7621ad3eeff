package plug.basic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import acore.tools.StringManager;
import xh.basic.internet.InterCallback;
import xh.basic.tool.UtilString;

/**
 * 带token的接口请求：第一次请求前从StringManager.tokenUrl取token(之后复用)，请求头"token"带上它；
 * 服务器回答token无效(401)时重新取一次token再请求一次
 */
public class ReqEncyptInternet extends ReqInternet {
    private static volatile ReqEncyptInternet instance;

    private final Object lock = new Object();
    /** 当前token，还没取到时为null */
    private String token;
    /** 是否正在取token */
    private boolean fetching = false;
    /** 等待token的请求 */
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
    public void doGetEncypt(String url, InterCallback callback) {
        sendWithToken(new TokenCallback(url, callback));
    }

    /** 有token时直接请求，否则排队并去取token */
    private void sendWithToken(TokenCallback request) {
        boolean fetchNow = false;
        synchronized (lock) {
            if (token == null) {
                waiting.add(request);
                if (!fetching) {
                    fetching = true;
                    fetchNow = true;
                }
                request = null;
            } else {
                request.token = token;
            }
        }
        if (request != null) {
            doGet(request.url, request);
        } else if (fetchNow) {
            fetchToken();
        }
    }

    /** 取token，结束后发出等待的请求(取不到时把错误交给它们) */
    private void fetchToken() {
        final TokenCallback first;
        synchronized (lock) {
            first = waiting.isEmpty() ? null : waiting.get(0);
        }
        ReqInternet.in().doGet(StringManager.tokenUrl, new InterCallback() {
            @Override
            public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
                // 与第一个等待的请求用同样的请求头
                return first != null && first.callback != null ? first.callback.getReqHeader(header, url, params) : header;
            }

            @Override
            public void loaded(int flag, String msg, Object data) {
                String newToken = null;
                if (flag >= FLAG_OK) {
                    List<Map<String, String>> list = UtilString.getListMapByJson(data);
                    if (!list.isEmpty() && list.get(0).get("token") != null && list.get(0).get("token").length() > 0) {
                        newToken = list.get(0).get("token");
                    } else {
                        flag = FLAG_BAD_ANSWER;
                        msg = "token获取失败";
                        data = msg;
                    }
                }
                List<TokenCallback> requests;
                synchronized (lock) {
                    fetching = false;
                    token = newToken;
                    requests = new ArrayList<>(waiting);
                    waiting.clear();
                }
                for (TokenCallback request : requests) {
                    if (newToken != null) {
                        request.token = newToken;
                        doGet(request.url, request);
                    } else if (request.callback != null) {
                        request.callback.loaded(flag, msg, data);
                    }
                }
            }
        });
    }

    @Override
    protected void onErrorAnswer(String url, int code, String msg, InterCallback callback) {
        if (code == CODE_TOKEN_INVALID && callback instanceof TokenCallback && !((TokenCallback) callback).retried) {
            TokenCallback request = (TokenCallback) callback;
            request.retried = true;
            synchronized (lock) {
                // 还是这次用的token时作废，下次重新取
                if (token != null && token.equals(request.token)) {
                    token = null;
                }
            }
            sendWithToken(request);
            return;
        }
        super.onErrorAnswer(url, code, msg, callback);
    }

    /** 一个带token的请求：在请求头加上token，结果交给原回调 */
    private static class TokenCallback extends InterCallback {
        final String url;
        final InterCallback callback;
        /** 这次请求用的token */
        volatile String token;
        /** 是否已因token无效重试过 */
        volatile boolean retried = false;

        TokenCallback(String url, InterCallback callback) {
            this.url = url;
            this.callback = callback;
        }

        @Override
        public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
            Map<String, String> result = callback != null ? callback.getReqHeader(header, url, params) : header;
            if (result == null) {
                result = header;
            }
            result.put("token", token);
            return result;
        }

        @Override
        public void loaded(int flag, String msg, Object data) {
            if (callback != null) {
                callback.loaded(flag, msg, data);
            }
        }
    }
}
