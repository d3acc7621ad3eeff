/*
 * Static helpers for logging, toasts, resources, time formatting and screen size, plus opening the
 * app's market page and loading an image. The screen-size helpers read the resources through
 * XHApplication.in(), so they report the application context's metrics, not an activity's.
 */
package acore.tools;

import acore.override.XHApplication;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.GenericRequestBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import plug.basic.LoadImage;

import xh.basic.tool.UtilLog;

/**
 * 常用工具：日志、提示、尺寸、颜色、时间、去评分
 */
public class Tools {

    /**
     * 打印调试日志(只在调试开关BasicConf.debug打开时输出)
     */
    public static void showLog(String msg) {
        UtilLog.print(XHApplication.appTag, "d", msg, 0);
    }

    /**
     * 短时间提示
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取dimen资源的像素值
     */
    public static int getDimen(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }

    /**
     * 取color资源的字符串形式，如"#FFFF6C00"，可交给Color.parseColor
     */
    public static String getColorStr(Context context, int colorId) {
        int color = context.getResources().getColor(colorId);
        // %08X prints all 32 bits as 8 hex digits including alpha, so opaque orange 0xFFFF6C00
        // becomes "#FFFF6C00"; negative ints print as their unsigned bits.
        return String.format("#%08X", color);
    }

    /**
     * 当前时间加上addMillis毫秒后按format格式化，例如("yyyy-MM-dd HH:mm:ss", 0L)为现在
     */
    public static String getAssignTime(String format, long addMillis) {
        // Locale.CHINA fixes the digits and the month and day names. A negative addMillis gives a
        // past time; -86400000L is one day ago.
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(System.currentTimeMillis() + addMillis));
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getPhoneWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度(像素)
     */
    public static int getPhoneHeight() {
        return getDisplayMetrics().heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics() {
        return XHApplication.in().getResources().getDisplayMetrics();
    }

    /**
     * 打开应用市场中本应用的页面(去评分)
     */
    public static void goPing(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // NEW_TASK lets a context that is not an activity start the market page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no market app installed, a toast is shown instead of the exception escaping.
            showToast(context, "没有找到应用市场");
        }
    }

    /**
     * 用LoadImage把网络图片加载到imageView，url为空时不加载
     */
    public static void setImage(Context context, ImageView imageView, String url) {
        GenericRequestBuilder builder = LoadImage.with(context).load(url).build();
        // A null builder means nothing is loaded and the view is left as it is.
        if (builder != null) {
            builder.into(imageView);
        }
    }
}
