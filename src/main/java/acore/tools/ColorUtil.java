package acore.tools;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * 解析"#RRGGBB"/"#AARRGGBB"颜色字符串，没有"#"的也可以(如"99000000")
     */
    public static int parseColor(String color) {
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        return Color.parseColor(value);
    }
}
