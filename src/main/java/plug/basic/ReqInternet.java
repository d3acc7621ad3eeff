/*
 * A singleton request layer on top of UtilInternet. It reads successful HTTP bodies as the API
 * envelope with code, msg and data, and reports the outcome through sendLoaded. Non-2xx answers
 * are left to the parent class. ReqEncyptInternet extends this class and also uses its instance to
 * fetch tokens.
 */
package plug.basic;

import org.json.JSONObject;
import org.json.JSONTokener;

import xh.basic.BasicConf;
import xh.basic.internet.InterCallback;
import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilLog;

/**
 * 应用的接口请求，读取服务器的统一格式 {"code":0,"msg":"...","data":...}
 * 回调(主线程)：code为0时loaded(FLAG_OK(50), url, data的json文本)；code不为0时loaded(FLAG_ERROR(40), msg, msg)；
 * 回答不是这个格式时FLAG_BAD_ANSWER(30)，请求失败FLAG_FAIL(10)，数据为错误信息
 */
public class ReqInternet extends UtilInternet {
    private static volatile ReqInternet instance;

    protected ReqInternet() {
    }

    /**
     * 注册网络机制：建立请求实例(连接客户端在第一次请求时按当时的BasicConf.timeoutSeconds和JVM设置建立)
     */
    public static ReqInternet init() {
        // An alias for in(); whichever of the two is called first creates the instance.
        return in();
    }

    /** 请求实例 */
    public static ReqInternet in() {
        if (instance == null) {
            synchronized (ReqInternet.class) {
                if (instance == null) {
                    instance = new ReqInternet();
                }
            }
        }
        return instance;
    }

    @Override
    protected void onAnswer(String url, int httpCode, String body, InterCallback callback) {
        // For example, a 404 goes to UtilInternet's own handling, while a 204 with an empty body
        // is parsed below and ends as a bad answer.
        if (httpCode < 200 || httpCode >= 300) {
            super.onAnswer(url, httpCode, body, callback);
            return;
        }
        Object value = null;
        try {
            // Any parse failure, including a null body, leaves value null and leads to the
            // bad-answer branch.
            value = new JSONTokener(body.trim()).nextValue();
        } catch (Exception e) {
            // 不是json
        }
        // A JSON array, a bare value, or an object without a code key is not treated as an API
        // answer.
        if (!(value instanceof JSONObject) || !((JSONObject) value).has("code")) {
            UtilLog.print(BasicConf.logTag, "w", "not an API answer " + url + ": " + body, 0);
            sendLoaded(callback, FLAG_BAD_ANSWER, "数据格式错误", "数据格式错误");
            return;
        }
        JSONObject answer = (JSONObject) value;
        // A missing or non-numeric code reads as -1, so only a code of 0 counts as success.
        if (answer.optInt("code", -1) == 0) {
            // data的文本：对象/数组为json文本，字符串为本身，没有或null为""
            Object data = answer.opt("data");
            // On success, the message argument carries the request url rather than a server
            // message.
            sendLoaded(callback, FLAG_OK, url, data == null || data == JSONObject.NULL ? "" : data.toString());
        } else {
            String msg = answer.optString("msg", "请求失败");
            sendLoaded(callback, FLAG_ERROR, msg, msg);
        }
    }
}
