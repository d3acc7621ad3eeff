/*
 * Builds report records and sends a locally stored warning log to a crash-report endpoint.
 * getReportLog turns a type, status, time and content into an insertion-ordered string map whose
 * content entry is a JSON array string. sendWornLog reads the log file and wraps it through
 * getReportLog. It then posts the record and deletes the file only after a successful response.
 */
package acore.tools;

import acore.override.XHApplication;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilLog;

public class LogManager extends UtilLog {

    /**生成上报日志*/
    public static LinkedHashMap<String, String> getReportLog (String type, String status, String addTime, Object content){
        // Insertion order is kept: type, status, addTime, then content.
        LinkedHashMap<String, String> logMap = new LinkedHashMap<>();
        logMap.put("type", type);
        logMap.put("status", status);
        logMap.put("addTime", addTime);
        JSONArray arrayContent = new JSONArray();
        //map类型
        if (content instanceof Map) {
            Map<String, Object> map = (Map<String, Object>) content;
            Set<String> keys = map.keySet();
            // Each entry becomes its own single-key object in the array. Example: {a=1, b={x=y}}
            // gives [{"a":"1"},{"b":"{\"x\":\"y\"}"}]; the nested map is stored as a JSON string,
            // not as a nested object.
            for (String key : keys) {
                Object data = map.get(key);
                if (data instanceof Map) {
                    Map<String, String> subMap = (Map<String, String>) data;
                    JSONObject obj = new JSONObject();
                    JSONObject jo = new JSONObject(subMap);
                    try {
                        obj.put(key, jo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayContent.put(obj);
                } else {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put(key, data);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    arrayContent.put(obj);
                }
            }
            logMap.put("content", arrayContent.toString());
        } else if (content instanceof JSONArray) {
            //json类型
            logMap.put("content", content.toString());
        }else if (content instanceof JSONObject) {
            //json类型
            arrayContent.put(content);
            logMap.put("content", arrayContent.toString());
        }else {
            //其他类型
            JSONObject obj = new JSONObject();
            try {
                obj.put("content", content.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayContent.put(obj);
            logMap.put("content", arrayContent.toString());
        }
        return logMap;
    }

    /**发送日志*/
    static public void sendWornLog()
    {
        final String filePath = UtilFile.getSDDir()+"warn_log.txt";
        String content = UtilFile.readFile(filePath);
        // Content of 10 characters or fewer is not sent, and the file stays in place.
        if(content.length()>10)
        {
            final LinkedHashMap<String, String> logMap = getReportLog("loadImg","\u56fe\u7247\u52a0\u8f7d\u8fc7\u7a0b", Tools.getAssignTime("yyyy-MM-dd HH:mm:ss",0L), content);
            ReqInternet.in().doPost("http://crash.cookbook.example/crash/report2", logMap, new InternetCallback(XHApplication.in()) {
                @Override
                public void loaded(int flag, String error, Object result) {
                    // The file is deleted only on success, so if the post fails a later call sends
                    // it again.
                    if(flag>=UtilInternet.FLAG_OK)UtilFile.delete(filePath);
                }
            });
        }
    }

}
