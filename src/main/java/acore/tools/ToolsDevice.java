/*
 * Static helpers for device-level queries: display metrics for a context, dp/px conversion rounded
 * to the nearest pixel, showing or hiding the soft keyboard for one view, and an app device
 * identifier. The identifier is computed once and then persisted through UtilFile. Later calls
 * read the stored value first and only fall back to the telephony ID, then ANDROID_ID, then a
 * random UUID when nothing is stored.
 */
package acore.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.UUID;

import xh.basic.tool.UtilFile;

/**
 * 设备相关工具：屏幕尺寸、单位换算、软键盘、设备标识
 */
public class ToolsDevice {

    /**
     * 窗口的尺寸；Activity取其窗口的显示尺寸，其它Context取资源的显示尺寸
     */
    public static DisplayMetrics getWindowPx(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        if (context instanceof Activity) {
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } else {
            // getDisplayMetrics returns the Resources' own object, so its fields are copied into
            // the new one and a caller changing the result leaves the resources untouched.
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 3dp at density
        // 1.5 gives 4.5 + 0.5 = 5.0, so 5px.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 25px at density 2 gives 12.5 + 0.5 = 13.0, so
        // 13dp.
        return (int) (px / density + 0.5f);
    }

    /**
     * 显示或隐藏软键盘
     * @param isShow true显示(view获得焦点)，false隐藏
     * @param view 输入的view
     */
    public static void keyboardControl(boolean isShow, Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            // The input method attaches to the focused view, so focus has to move to the view
            // before showSoftInput is asked.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            // Hiding works through the view's window token, so the view does not need focus here;
            // 0 passes no extra flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 应用使用的设备标识：第一次取时用手机的IMEI(有电话权限时)，否则用ANDROID_ID，都没有则生成一个；
     * 保存在FileManager.deviceName文件的FileManager.imeiName键下，以后都返回同一个值
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getXhIMEI(Context context) {
        String imei = (String) UtilFile.loadShared(context, FileManager.deviceName, FileManager.imeiName);
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }
        try {
            // getDeviceId throws SecurityException when the phone permission is missing, and it
            // can also return null; both cases move on to ANDROID_ID.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // 没有电话权限，或系统不再给出IMEI
            imei = null;
        }
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(imei)) {
            // A random UUID with the dashes removed gives 32 hex characters.
            imei = UUID.randomUUID().toString().replace("-", "");
        }
        // Whichever source won is saved, so the early return above serves every later call with
        // the same value.
        UtilFile.saveShared(context, FileManager.deviceName, FileManager.imeiName, imei);
        return imei;
    }
}
