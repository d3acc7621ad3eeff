/*
 * Holds one ad entry parsed from a string map, turning its "position" JSON array text into a list
 * of strings.
 */
package amodule.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 广告配置中一个场景下的一条广告：来源(gdt/tt)、广告位id、开关("2"为显示)、插入位置
 */
public class AdBean {
    private String type;
    private String adId;
    private String isShow;
    /** 列表中插入广告的位置，配置里没有时为null */
    private List<String> position;

    /**
     * 由配置的一项生成，position 是JSON数组文本，如 ["3","7"]
     */
    public static AdBean mapFormat(Map<String, String> map) {
        AdBean bean = new AdBean();
        bean.type = map.get("type");
        bean.adId = map.get("adId");
        bean.isShow = map.get("isShow");
        String positionJson = map.get("position");
        // A missing or empty "position" leaves the list null rather than empty, so callers must
        // check for null.
        if (!TextUtils.isEmpty(positionJson)) {
            try {
                JSONArray array = new JSONArray(positionJson);
                List<String> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // getString coerces non-string elements, so [3, 7] and ["3", "7"] both give
                    // "3" and "7".
                    list.add(array.getString(i));
                }
                bean.position = list;
            } catch (JSONException e) {
                // On malformed JSON the error is only printed: position stays null while the other
                // fields keep their values.
                e.printStackTrace();
            }
        }
        return bean;
    }

    public String getType() {
        return type;
    }

    public String getAdId() {
        return adId;
    }

    public String getIsShow() {
        return isShow;
    }

    public List<String> getPosition() {
        return position;
    }
}
