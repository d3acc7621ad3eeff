/*
 * Turns JSON arrays, JSON objects or their text into a list of string maps, one map per object,
 * for callers that treat every field as text. Each object is flattened one level by
 * getMapByJsonObject, and nested structures stay as JSON text.
 */
package xh.basic.tool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 字符串工具
 */
public class UtilString {

    /**
     * 把json数据转为列表
     * @param json JSONArray、JSONObject，或它们的json文本；单个对象得到只有一项的列表
     * @return 每个对象一个Map，值都是文本：嵌套的对象/数组保留为其json文本，数字为其文本，null为""；
     * 数组中不是对象的元素跳过；无法解析时返回空列表，不会返回null
     */
    public static ArrayList<Map<String, String>> getListMapByJson(Object json) {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        if (json == null) {
            return list;
        }
        try {
            Object value = json;
            // 文本先解析成json对象或数组
            if (!(json instanceof JSONArray) && !(json instanceof JSONObject)) {
                // Any other type, such as a String or StringBuilder, is read through its toString.
                String text = json.toString().trim();
                if (text.length() == 0) {
                    return list;
                }
                // nextValue reads a single value; text that is neither an object nor an array
                // matches no branch below and gives the empty list.
                value = new JSONTokener(text).nextValue();
            }
            if (value instanceof JSONArray) {
                JSONArray array = (JSONArray) value;
                // Example: [{"a":1,"b":null},5] gives one map {a=1, b=}, and the number 5 is
                // skipped.
                for (int i = 0; i < array.length(); i++) {
                    Object item = array.opt(i);
                    if (item instanceof JSONObject) {
                        list.add(getMapByJsonObject((JSONObject) item));
                    }
                }
            } else if (value instanceof JSONObject) {
                list.add(getMapByJsonObject((JSONObject) value));
            }
        } catch (Exception e) {
            // 不是json：返回已取到的部分(通常为空)
            UtilLog.print(xh.basic.BasicConf.logTag, "w", "getListMapByJson: " + e.getMessage(), 0);
        }
        return list;
    }

    /** 对象的每个键值转为文本 */
    private static Map<String, String> getMapByJsonObject(JSONObject object) {
        // LinkedHashMap keeps the keys in the order the object's iterator returns them.
        Map<String, String> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            // A Java null and the JSON null marker both become "", so callers never see the
            // literal text null.
            if (value == null || value == JSONObject.NULL) {
                map.put(key, "");
            } else {
                // JSONObject/JSONArray的toString即其json文本
                map.put(key, value.toString());
            }
        }
        return map;
    }
}
