/*
 * Drives a runtime-permission flow for reading phone state and writing external storage on behalf
 * of a host activity. executeCheckPermissions builds one model per permission with its current
 * state. requestNextPending then either asks the system directly or shows PermissionRequestDialog.
 * The host must forward onRequestPermissionsResult, onActivityResult and back presses so that
 * results loop back into requestNextPending. Permissions denied with no further prompting are
 * remembered in shared preferences and lead to a dialog that sends the user to the app settings
 * page; the flow ends by setting a result on the activity and finishing it.
 */
package com.garretix.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.TitleMessageView;
import com.garretix.homecoke.R;
import com.garretix.permission.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

import xh.basic.tool.UtilFile;

public class PermissionsManager {
    /**
     * The state values are ordered so filterByState can select by one upper bound;
     * queryPermissionState returns only 0, 2 or 3, and STATE_DENIED is set only from a request
     * result.
     */
    public final int STATE_NOT_REQUESTED = 0;
    /**
     * 首次申请，权限被拒绝
     */
    public final int STATE_DENIED = 1;
    /**
     * 被拒绝，且不再提示
     */
    public final int STATE_DENIED_NO_REMINDER = 2;
    /**
     * 权限申请成功
     */
    public final int STATE_GRANTED = 3;
    /**
     * 权限是否已经请求的sp存储标志
     */
    public static final String PREF_NO_REMINDER_STATE = "permission_no_reminder_state";

    public @interface OptionRequest {
    }

    /**
     * Request Permission With Custom Dialog
     */
    public static final String OPTION_DIALOG_REQUEST = "dialog_request";
    /**
     * Request Permission Directly
     */
    public static final String OPTION_DIRECT_REQUEST = "direct_request";

    /**
     * 默认申请权限方法
     */
    private final int defaultRequestType = STATE_NOT_REQUESTED;
    /**
     * 返回给页面的结果码
     */
    public static final int REQUEST_CODE_SETTINGS = 10000;
    /**
     * 权限请求的结果数据和标志
     */
    public static final String EXTRA_RESULT_DATA = "permissions_result_data";
    public static final String EXTRA_FINISH = "finish";

    /**
     * Passed to the PermissionModel constructor, and onRequestPermissionsResult switches on the
     * same values as request codes.
     */
    public static final int INDEX_PHONE_PERMISSION = 0;
    public static final int INDEX_STORAGE_PERMISSION = 1;

    private Activity activity;
    @OptionRequest
    private String requestOption;
    private List<PermissionModel> permissionModels;
    private PermissionRequestDialog requestDialog;

    /**
     * 等待请求的权限
     */
    private List<PermissionModel> pendingModels = new ArrayList<>();

    /**
     * Defaults to OPTION_DIALOG_REQUEST, so the custom dialog comes before any system prompt.
     */
    public PermissionsManager(Activity activity) {
        this(activity, OPTION_DIALOG_REQUEST);
    }

    public PermissionsManager(Activity activity, @NonNull @OptionRequest String requestOption) {
        this.activity = activity;
        this.requestOption = requestOption;
    }

    /**
     * 检测app运行所需权限
     */
    public static boolean checkAppPermissions(@NonNull Context context) {
        // True only when both permissions are granted; the storage check is skipped once the phone
        // check fails.
        return checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                && checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkSelfPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 查询当前权限的状态
     */
    private int queryPermissionState(String permission) {
        int result;
        // A stored "1" marks a permission denied with no further prompting; any other value,
        // including a missing entry, counts as not yet requested. The flag is ignored once the
        // system reports the permission granted.
        String permissionState = (String) UtilFile.loadShared(activity, PREF_NO_REMINDER_STATE, permission);
        if (!checkSelfPermission(activity, permission)) {
            if ("1".equals(permissionState)) {
                // Denied And No Reminder
                result = STATE_DENIED_NO_REMINDER;
            } else {
                // Not Requested Or First Refused
                result = STATE_NOT_REQUESTED;
            }
        } else {
            result = STATE_GRANTED;
        }
        return result;
    }

    /**
     * Uses REQUEST_CODE_SETTINGS as the result code rather than RESULT_OK, so the caller must
     * check for that value; EXTRA_FINISH tells it whether to close as well.
     */
    private void finishWithResult(boolean isGranted, boolean finish) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_FINISH, finish);
        intent.putExtra(EXTRA_RESULT_DATA, isGranted);
        activity.setResult(REQUEST_CODE_SETTINGS, intent);
        activity.finish();
    }

    /**
     * 根据权限状态过滤权限列表
     */
    private List<PermissionModel> filterByState(List<PermissionModel> sourceList, int aimState) {
        // Keeps models whose state is strictly below aimState, in order. For example, with phone=0
        // and storage=2, a bound of 2 keeps only phone, and a bound of 3 keeps both.
        List<PermissionModel> result = new ArrayList<>();
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i).getmPermissionState() < aimState) {
                result.add(sourceList.get(i));
            }
        }
        return result;
    }

    /**
     * 请求权限的权限列表检测
     */
    private void requestNextPending() {
        // pendingModels is rebuilt on each pass, so the positions read by the dialog and by
        // handlePermissionResult refer to this pass's list.
        pendingModels.clear();
        // Selects permissions the system can still prompt for: states 0 and 1.
        pendingModels.addAll(filterByState(permissionModels, STATE_DENIED_NO_REMINDER));
        if (pendingModels.size() > 0) {
            // 选择合适的权限申请类型申请权限
            switch (requestOption) {
                case OPTION_DIRECT_REQUEST:
                    PermissionModel nextModel = pendingModels.get(0);
                    ActivityCompat.requestPermissions(activity, new String[]{nextModel.getPermission()}, nextModel.getmRequestCode());
                    break;
                case OPTION_DIALOG_REQUEST:
                    showRequestDialog(INDEX_PHONE_PERMISSION);
                    break;
            }
        } else {
            // 没有可直接申请的权限，检查是否仍有未授予的权限
            pendingModels.addAll(filterByState(permissionModels, STATE_GRANTED));
            if (pendingModels.size() > 0) {
                showRequestDialog(INDEX_STORAGE_PERMISSION);
            } else {
                // Every permission is granted, so the result carries true and finish false.
                finishWithResult(true, false);
            }
        }
    }

    /**
     * 初始化请求权限列表
     */
    private void initPermissionList() {
        // Phone is added first and storage second, so their list positions equal
        // INDEX_PHONE_PERMISSION and INDEX_STORAGE_PERMISSION, which handlePermissionResult uses
        // to index permissionModels.
        PermissionModel phonePermissionModel = new PermissionModel(Manifest.permission.READ_PHONE_STATE, INDEX_PHONE_PERMISSION);
        permissionModels.add(phonePermissionModel);
        int phonePermissionState = queryPermissionState(phonePermissionModel.getPermission());
        phonePermissionModel.setmPermissionState(phonePermissionState);

        PermissionModel storagePermissionModel = new PermissionModel(Manifest.permission.WRITE_EXTERNAL_STORAGE, INDEX_STORAGE_PERMISSION);
        permissionModels.add(storagePermissionModel);
        int storagePermissionState = queryPermissionState(storagePermissionModel.getPermission());
        storagePermissionModel.setmPermissionState(storagePermissionState);
    }

    private void onRationaleCancel(DialogManager dialogManager, View view) {
        dialogManager.cancel();
        showDenyDialog();
    }

    private void onRationaleConfirm(DialogManager dialogManager, View view) {
        dialogManager.cancel();
        openAppSettings();
    }

    /**
     * Choosing cancel on the deny dialog restarts the flow, recomputing the pending permissions
     * from the current states.
     */
    private void onDenyCancel(DialogManager dialogManager, View view) {
        dialogManager.dismiss();
        requestNextPending();
    }

    /**
     * Confirming the refusal ends the flow as a back press does, with granted false and finish
     * true.
     */
    private void onDenyConfirm(DialogManager dialogManager, View view) {
        dialogManager.dismiss();
        onBackPressed();
    }

    private void onDenyDismiss(DialogInterface dialog) {
        requestNextPending();
    }

    /**
     * 跳转至应用信息页面
     */
    private void openAppSettings() {
        // The package URI opens this app's details page in system settings; the activity is
        // finished right after launch with granted false and finish true.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 0);
        finishWithResult(false, true);
    }

    /**
     * The dialog is created once and reused; a call while it is already showing doesn't refresh
     * its content.
     */
    private void showRequestDialog(final int dialogType) {
        if (requestDialog == null) {
            requestDialog = new PermissionRequestDialog(activity, R.style.dialog_dish_comment);
            requestDialog.setBackgroundColor("#99000000");
            // Not cancelable, so the user must choose close or open.
            requestDialog.setCancelable(false);
            requestDialog.setOnClickCallback(new PermissionRequestDialog.DialogClickCallback() {
                @Override
                public void closeClick(View view) {
                    requestDialog.dismiss();
                    // Closing leads to the deny dialog, whose choices either restart the flow or
                    // finish the activity.
                    showDenyDialog();
                }

                @Override
                public void openClick(View view, int dialogType) {
                    requestDialog.dismiss();
                    // The phone variant asks the system for the first pending permission; the
                    // other variant, shown when only state-2 permissions remain, goes to settings.
                    if (dialogType == INDEX_PHONE_PERMISSION) {
                        if (permissionModels == null || permissionModels.isEmpty()) {
                            activity.finish();
                            return;
                        }
                        PermissionModel nextModel = pendingModels.get(0);
                        ActivityCompat.requestPermissions(activity, new String[]{nextModel.getPermission()}, nextModel.getmRequestCode());
                    } else {
                        openAppSettings();
                    }
                }
            });
        }
        if (!requestDialog.isShowing()) {
            requestDialog.setData(pendingModels, dialogType);
            requestDialog.show();
        }
    }

    /**
     * Rationale => 基本原理；根本理由；原理的阐述
     */
    private void showRationaleDialog() {
        // Offers the settings page: cancel falls through to the deny dialog, and confirm opens app
        // settings.
        DialogManager dialogManager = new DialogManager(activity);
        ViewManager viewManager = new ViewManager(dialogManager);
        TitleMessageView titleMessageView = new TitleMessageView(activity);
        titleMessageView.setText("您缺少相关权限，前往权限管理页面去开启！");
        viewManager.setView(titleMessageView);

        HButtonView buttonView = new HButtonView(activity);
        buttonView.setNegativeTextColor(Color.parseColor("#333333"));
        buttonView.setNegativeText("取消", (view) -> onRationaleCancel(dialogManager, view));
        buttonView.setPositiveTextColor(Color.parseColor("#333333"));
        buttonView.setPositiveText("确定", (view) -> onRationaleConfirm(dialogManager, view));
        viewManager.setView(buttonView);

        dialogManager.createDialog(viewManager).show();
    }

    private void showDenyDialog() {
        DialogManager dialogManager = new DialogManager(activity);
        ViewManager viewManager = new ViewManager(dialogManager);
        TitleMessageView titleMessageView = new TitleMessageView(activity);
        titleMessageView.setText("不开启存储权限或手机权限将会关闭食谱大全，确定不开启吗？");
        viewManager.setView(titleMessageView);

        HButtonView buttonView = new HButtonView(activity);
        buttonView.setNegativeTextColor(Color.parseColor("#333333"));
        buttonView.setNegativeText("取消", (view) -> onDenyCancel(dialogManager, view));
        buttonView.setPositiveTextColor(Color.parseColor("#333333"));
        buttonView.setPositiveText("确定", (view) -> onDenyConfirm(dialogManager, view));
        viewManager.setView(buttonView);

        // The cancel listener resumes the flow like the cancel button when the dialog is
        // cancelled, for example by the back key.
        dialogManager.createDialog(viewManager).setOnCancelListener(dialogInterface -> onDenyDismiss(dialogInterface));
        dialogManager.show();
    }

    /**
     * 权限处理
     */
    private void handlePermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, int index) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // Each result sets the state of the model at index. A denial for which the system will
            // no longer show a rationale is treated as permanent and saved to shared preferences,
            // so queryPermissionState reports STATE_DENIED_NO_REMINDER on later runs.
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // 拒绝
                permissionModels.get(index).setmPermissionState(STATE_DENIED);
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    // 不再弹出提示
                    permissionModels.get(index).setmPermissionState(STATE_DENIED_NO_REMINDER);
                    UtilFile.saveShared(activity, PREF_NO_REMINDER_STATE, permissionModels.get(index).getPermission(), "1");
                }
            } else {
                permissionModels.get(index).setmPermissionState(STATE_GRANTED);
            }
        }

        // Moves to the pending entry after index, or lets requestNextPending recompute the lists.
        // For example, with pending [phone, storage], the phone result (index 0) requests storage
        // at position 1; with only storage pending, index 1 gives next 2, which is not below size
        // 1, so the flow recomputes.
        int next = index + 1;
        if (next < pendingModels.size()) {
            PermissionModel nextModel = pendingModels.get(next);
            ActivityCompat.requestPermissions(activity, new String[]{nextModel.getPermission()}, nextModel.getmRequestCode());
        } else {
            requestNextPending();
        }
    }

    /**
     * 请求申请列表中的权限
     */
    public void executeCheckPermissions() {
        // Reuses or recreates the list, since onDestroy sets it to null; initPermissionList must
        // run before requestNextPending, which reads the states it fills in.
        if (permissionModels == null) {
            permissionModels = new ArrayList<>();
        } else {
            permissionModels.clear();
        }
        initPermissionList();
        requestNextPending();
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only codes equal to the two permission indices are handled; any other code is ignored.
        switch (requestCode) {
            case INDEX_PHONE_PERMISSION:
                handlePermissionResult(permissions, grantResults, INDEX_PHONE_PERMISSION);
                break;
            case INDEX_STORAGE_PERMISSION:
                handlePermissionResult(permissions, grantResults, INDEX_STORAGE_PERMISSION);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Code 0 is the one openAppSettings launches with; on return the activity finishes
            // with granted false.
            case 0:
                finishWithResult(false, true);
                break;
        }
    }

    public void onBackPressed() {
        finishWithResult(false, true);
    }

    /**
     * Drops the models and dismisses the reused request dialog if one was created.
     */
    public void onDestroy() {
        if (permissionModels != null) {
            permissionModels = null;
        }
        if (requestDialog != null) {
            requestDialog.dismiss();
        }
    }
}
