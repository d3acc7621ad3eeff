/*
 * Thin wrapper over Color.parseColor, which throws IllegalArgumentException for strings it cannot
 * parse.
 */
package acore.tools;

import android.graphics.Color;

/**
 * 颜色工具
 */
public class ColorUtil {

    /**
     * 解析"#RRGGBB"/"#AARRGGBB"颜色字符串
     */
    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
