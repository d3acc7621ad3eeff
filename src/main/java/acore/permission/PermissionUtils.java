/*
 * Builds a permission request from short names, then checks them on request. If all are granted,
 * the callback fires at once; otherwise the request goes into the static pending slot and
 * PermissionActivity starts from the application context. When that activity finishes,
 * onRequestFinished takes and clears pending, then checks the real grant state again to choose
 * onGranted or onDenied. Only one request can wait at a time, and a second one replaces the first.
 */
package acore.permission;

import acore.override.XHApplication;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * 权限申请：PermissionUtils.permission("READ_PHONE_STATE", "STORAGE").callback(...).request()。
 * 没有全部授予时打开PermissionActivity(由com.garretix.permission.PermissionsManager询问用户)，
 * 它结束时按权限的实际状态回调onGranted或onDenied。
 */
public class PermissionUtils {

    public interface SimpleCallback {
        /** 申请的权限都已授予 */
        void onGranted();

        /** 有权限没有授予 */
        void onDenied();
    }

    /** 正在PermissionActivity中申请的请求 */
    private static PermissionUtils pending;

    private final String[] permissions;
    private SimpleCallback callback;

    private PermissionUtils(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * @param names 权限名：Manifest.permission的名字(如"READ_PHONE_STATE")，或"STORAGE"(写存储，PermissionsManager询问的存储权限)
     */
    public static PermissionUtils permission(String... names) {
        ArrayList<String> list = new ArrayList<>();
        for (String name : names) {
            if ("STORAGE".equals(name)) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                // "CAMERA" becomes "android.permission.CAMERA", while "STORAGE" maps to
                // WRITE_EXTERNAL_STORAGE.
                list.add("android.permission." + name);
            }
        }
        return new PermissionUtils(list.toArray(new String[list.size()]));
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 申请：都已授予时直接回调onGranted，否则打开PermissionActivity
     */
    public void request() {
        if (isGranted(permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        pending = this;
        Context context = XHApplication.in();
        Intent intent = new Intent(context, PermissionActivity.class);
        // NEW_TASK is required because the application context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * PermissionActivity结束时调用：按权限现在的状态回调
     */
    static void onRequestFinished() {
        PermissionUtils request = pending;
        // Cleared before calling back, so a callback that starts a new request does not have it
        // wiped afterwards.
        pending = null;
        if (request == null || request.callback == null) {
            return;
        }
        // The result comes from a fresh check, not from the dialog, so a partly granted set
        // reports onDenied.
        if (isGranted(request.permissions)) {
            request.callback.onGranted();
        } else {
            request.callback.onDenied();
        }
    }

    /**
     * 这些权限(完整名，如Manifest.permission.READ_PHONE_STATE)是否都已授予
     */
    public static boolean isGranted(String... permissions) {
        Context context = XHApplication.in();
        for (String permission : permissions) {
            // Stops at the first permission that is missing; an empty list counts as granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
