/*
 * A version-update dialog built from a fixed layout with a title, a scrollable message and an
 * HButtonView for the sure and cancel actions. Setters return this so calls chain. setTitle makes
 * the title visible, and setMessage also decides whether a touch outside the dialog closes it.
 */
package com.xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.xh.dialog.R;
import com.xh.view.HButtonView;

/**
 * 版本更新对话框：标题（可不设）、更新内容、稍后/立即更新按钮。
 * 直接继承 Dialog：VersionUpload 通过反射修改父类 Dialog 的 mShowing。
 */
public class VersionDialog extends Dialog {
    private TextView titleText;
    private TextView messageText;
    private HButtonView buttonView;

    public VersionDialog(Context context) {
        super(context, R.style.xh_dialog);
        setContentView(R.layout.xh_dialog_version);
        titleText = findViewById(R.id.xh_version_title);
        messageText = findViewById(R.id.xh_version_message);
        // ScrollingMovementMethod lets a long change list scroll inside the text view instead of
        // stretching the dialog.
        messageText.setMovementMethod(new ScrollingMovementMethod());
        buttonView = findViewById(R.id.xh_version_buttons);
    }

    public VersionDialog setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param message  更新内容
     * @param isForce  是否强制更新：强制更新时点击对话框外部不关闭
     */
    public VersionDialog setMessage(String message, boolean isForce) {
        messageText.setText(message);
        // For example, isForce true gives setCanceledOnTouchOutside(false), so a tap outside does
        // nothing. This call does not change how the back key behaves.
        setCanceledOnTouchOutside(!isForce);
        return this;
    }

    public VersionDialog setSureButton(String text, View.OnClickListener listener) {
        buttonView.setPositiveText(text, listener);
        return this;
    }

    public VersionDialog setCanselButton(String text, View.OnClickListener listener) {
        buttonView.setNegativeText(text, listener);
        return this;
    }
}
