package xh.basic.internet;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求回调
 */
public abstract class InterCallback {

    /**
     * 请求结束
     * @param flag >=50成功(70为数据流)，<50失败(10请求失败，30服务器回答不对，40服务器返回错误)
     * @param msg  成功时为请求地址，失败时为错误信息
     * @param data 成功时为返回的数据，失败时为错误信息
     */
    public abstract void loaded(int flag, String msg, Object data);

    /**
     * 取得请求头，子类在此加入自己的请求头
     * @param header 请求头，加入后返回
     * @param url    请求地址
     * @param params 请求参数(GET时为空)
     * @return 请求头
     */
    public Map<String, String> getReqHeader(HashMap<String, String> header, String url, LinkedHashMap<String, String> params) {
        return header;
    }
}
