/*
 * Carries one permission name with its request code and a mutable state slot.
 */
package com.garretix.permission.model;

/**
 * 一项待申请的权限：权限名、申请时使用的请求码，以及 PermissionsManager 中的状态
 * （STATE_NOT_REQUESTED、STATE_DENIED、STATE_DENIED_NO_REMINDER、STATE_GRANTED）。
 */
public class PermissionModel {
    private String permission;
    private int mRequestCode;
    /**
     * Stays 0 until setmPermissionState is called, because the constructor never sets it; the
     * meaning of 0 depends on the values PermissionsManager uses.
     */
    private int mPermissionState;

    public PermissionModel(String permission, int requestCode) {
        this.permission = permission;
        this.mRequestCode = requestCode;
    }

    public String getPermission() {
        return permission;
    }

    public int getmRequestCode() {
        return mRequestCode;
    }

    public int getmPermissionState() {
        return mPermissionState;
    }

    public void setmPermissionState(int permissionState) {
        this.mPermissionState = permissionState;
    }
}
