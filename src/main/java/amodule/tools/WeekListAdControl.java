/*
 * Subclass of ListAdControl that only passes its constructor arguments up and keeps handlerData
 * unchanged, so weekly lists get ads exactly as the base class inserts them.
 */
package amodule.tools;

import java.util.Map;

/**
 * 一周食谱的广告添加、展示
 */

public class WeekListAdControl extends ListAdControl {
    public WeekListAdControl() {
    }

    public WeekListAdControl(int[] positions) {
        super(positions);
    }

    public WeekListAdControl(int[] positions, int adcount) {
        super(positions, adcount);
    }

    @Override
    public Map<String, String> handlerData(Map<String, String> data) {
        return super.handlerData(data);
    }
}
