/*
 * Builds and controls one Android Dialog whose content view comes from a ViewManager, with setters
 * returning this so calls chain. setCancelable only matters if it is called before createDialog,
 * which copies the flag into the new Dialog. setOnCancelListener, show, cancel and dismiss all
 * need createDialog to have run first, because the dialog field is null until then.
 */
package com.xh.manager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.xh.dialog.R;

/**
 * 通用对话框：内容由 ViewManager 依次排列的各 View 组成。
 * 用法：new DialogManager(context).setCancelable(false).createDialog(viewManager).show()
 */
public class DialogManager {
    private Context context;
    /**
     * Null until createDialog; each createDialog call replaces it with a new Dialog.
     */
    private Dialog dialog;
    private boolean cancelable = true;

    public DialogManager(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * 是否允许返回键和点击外部关闭，在 createDialog 之前调用
     */
    public DialogManager setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * 对话框被取消（返回键、点击外部、cancel()）时回调，在 createDialog 之后调用
     */
    public DialogManager setOnCancelListener(DialogInterface.OnCancelListener listener) {
        dialog.setOnCancelListener(listener);
        return this;
    }

    /**
     * 用 viewManager 中的内容创建对话框
     */
    public DialogManager createDialog(ViewManager viewManager) {
        // Calling createDialog again drops the previous dialog reference, so a cancel listener set
        // on the old dialog is not carried over.
        dialog = new Dialog(context, R.style.xh_dialog);
        dialog.setContentView(viewManager.getView());
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        dialog.show();
    }

    /**
     * 取消对话框，会回调 OnCancelListener
     */
    public void cancel() {
        dialog.cancel();
    }

    /**
     * 关闭对话框，不回调 OnCancelListener
     */
    public void dismiss() {
        dialog.dismiss();
    }
}
