package third.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 友盟自定义事件统计
 */
public class XHClick {
    /**
     * 带一个属性的事件：eventId 下记 key 取 value；value 为空时 key 作为事件的标签
     *
     * @param eventId 事件id，如 "ADa_dish_detail"
     * @param key     属性名(二级)，如 "底部分享"
     * @param value   属性值(三级)，如 "朋友圈"
     */
    public static void mapStat(Context context, String eventId, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            MobclickAgent.onEvent(context, eventId, key);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            MobclickAgent.onEvent(context, eventId, map);
        }
    }

    /**
     * 带标签的事件
     */
    public static void onEvent(Context context, String eventId, String value) {
        MobclickAgent.onEvent(context, eventId, value);
    }
}
