/*
 * Holds a vertical container inflated from the library layout and appends views to it in call
 * order. The dialog built from getView therefore shows them top to bottom.
 */
package com.xh.manager;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.xh.dialog.R;

/**
 * 对话框内容：setView 依次把 TitleView、MessageView、HButtonView 等纵向排列
 */
public class ViewManager {
    private LinearLayout contentLayout;

    public ViewManager(DialogManager dialogManager) {
        // Only the context is taken from the DialogManager; no dialog needs to exist yet.
        contentLayout = (LinearLayout) LayoutInflater.from(dialogManager.getContext()).inflate(R.layout.xh_dialog_container, null);
    }

    public ViewManager setView(View view) {
        // Each child spans the full width and takes its own height.
        contentLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    /**
     * 排好的内容，由 DialogManager.createDialog 放进对话框
     */
    public View getView() {
        return contentLayout;
    }
}
