/*
 * Shows a full-screen permission prompt that lists the phone-state and storage permissions still
 * needed, and passes its close and open taps to a registered callback. The constructor inflates
 * the layout, stretches the window to match the parent and binds the views. setData then picks one
 * of two containers by dialog type and reveals the rows for the given permissions. The type given
 * to setData is kept and handed back through openClick, so the receiver knows which variant the
 * user acted on.
 */
package com.garretix.permission;

import acore.tools.ColorUtil;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;
import com.garretix.permission.model.PermissionModel;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequestDialog extends Dialog implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout permissionContainer;
    private LinearLayout noReminderContainer;
    private LinearLayout readPhoneLayout;
    private LinearLayout writeStorageLayout;
    private LinearLayout noReminderReadPhoneLayout;
    private LinearLayout noReminderWriteStorageLayout;
    private ImageView closeImage;
    private TextView openTextView;
    private Context context;
    private DialogClickCallback callback;

    private List<String> permissions = new ArrayList<>();
    /**
     * Defaults to the phone-permission variant until setData stores the caller's type; it is read
     * only when the open button is tapped.
     */
    private int dialogType = PermissionsManager.INDEX_PHONE_PERMISSION;

    public PermissionRequestDialog(Context context) {
        this(context, R.style.dialog_comment);
    }

    /**
     * Window attributes are set after setContentView so the dialog fills the screen; the theme
     * supplies the rest of its look.
     */
    public PermissionRequestDialog(Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;

        View dialogLayout = LayoutInflater.from(context).inflate(R.layout.a_permission_dialog, null);
        setContentView(dialogLayout);
        Window window = this.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        bindViews(dialogLayout);
    }

    /**
     * Resets every container and row to GONE so rows revealed by an earlier setData call don't
     * linger when the dialog is reused with fewer permissions.
     */
    private void hideAllContainers() {
        permissionContainer.setVisibility(View.GONE);
        noReminderContainer.setVisibility(View.GONE);
        readPhoneLayout.setVisibility(View.GONE);
        writeStorageLayout.setVisibility(View.GONE);

        noReminderReadPhoneLayout.setVisibility(View.GONE);
        noReminderWriteStorageLayout.setVisibility(View.GONE);
    }

    /**
     * Each permission turns on its row in both containers, but only the container made visible by
     * setData shows, so one loop serves both variants. Other permissions are ignored, and an empty
     * list leaves every row hidden.
     */
    private void showPermissionItems(List<PermissionModel> permissionModels) {
        for (int i = 0; i < permissionModels.size(); i++) {
            String permission = permissionModels.get(i).getPermission();
            switch (permission) {
                case Manifest.permission.READ_PHONE_STATE:
                    readPhoneLayout.setVisibility(View.VISIBLE);
                    noReminderReadPhoneLayout.setVisibility(View.VISIBLE);
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    writeStorageLayout.setVisibility(View.VISIBLE);
                    noReminderWriteStorageLayout.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Must run before setData or setBackgroundColor, since both use the fields looked up here; the
     * dialog itself listens for clicks on the close icon and the open text.
     */
    private void bindViews(View view) {
        rootLayout = view.findViewById(R.id.activityLayout);
        permissionContainer = view.findViewById(R.id.ll_permission_container);
        noReminderContainer = view.findViewById(R.id.ll_permission_no_reminder_container);
        readPhoneLayout = view.findViewById(R.id.ll_read_phone);
        writeStorageLayout = view.findViewById(R.id.ll_write_storage);
        noReminderReadPhoneLayout = view.findViewById(R.id.ll_no_reminder_read_phone);
        noReminderWriteStorageLayout = view.findViewById(R.id.ll_no_reminder_write_storage);

        closeImage = view.findViewById(R.id.close_img);
        openTextView = view.findViewById(R.id.tv_permission_open);
        closeImage.setOnClickListener(this);
        openTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are routed by view id; with no callback set, both buttons do nothing, and the
        // dialog is never dismissed here.
        switch (v.getId()) {
            case R.id.close_img:
                if (callback != null) {
                    callback.closeClick(v);
                }
                break;
            case R.id.tv_permission_open:
                if (callback != null) {
                    callback.openClick(v, dialogType);
                }
                break;
        }
    }

    public void setBackgroundColor(String color) {
        if (rootLayout != null) {
            rootLayout.setBackgroundColor(ColorUtil.parseColor(color));
        }
    }

    /**
     * For example, INDEX_PHONE_PERMISSION shows the permission container, and any other value,
     * such as INDEX_STORAGE_PERMISSION, shows the no-reminder container.
     */
    public void setData(List<PermissionModel> permissionModels, int dialogType) {
        hideAllContainers();

        this.dialogType = dialogType;
        if (dialogType == PermissionsManager.INDEX_PHONE_PERMISSION) {
            permissionContainer.setVisibility(View.VISIBLE);
            showPermissionItems(permissionModels);
        } else {
            noReminderContainer.setVisibility(View.VISIBLE);
            showPermissionItems(permissionModels);
        }
    }

    public void setOnClickCallback(DialogClickCallback callback) {
        this.callback = callback;
    }

    private void handleFlag(boolean isNeedReadPhone) {
    }

    /**
     * Receivers decide whether to dismiss the dialog; openClick also gets the type last given to
     * setData.
     */
    public interface DialogClickCallback {
        void closeClick(View view);

        void openClick(View view, int dialogType);
    }
}
