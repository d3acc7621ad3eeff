/*
 * Stamps every ad map with the recommendation style, in place, before the base ad control
 * processes it, so ads render as recommendation rows.
 */
package amodule.tools;

import java.util.Map;

/**
 * 菜谱详情推荐列表的广告添加、展示：广告作为推荐菜谱一样的行插入
 */
public class DishListAdControl extends ListAdControl {

    public DishListAdControl(int[] positions, int adcount) {
        super(positions, adcount);
    }

    /**
     * 推荐菜谱的行都带 dataStyle "recommen"，广告也标上，和推荐行用同一样式
     */
    @Override
    public Map<String, String> handlerData(Map<String, String> data) {
        data.put("dataStyle", "recommen");
        return super.handlerData(data);
    }
}
