/*
 * A waiting dialog whose content comes from a fixed layout; only its message text can be changed,
 * through a chaining setter.
 */
package com.xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.xh.dialog.R;

/**
 * 转圈加文字的等待提示框，如“正在下载新版”
 */
public class XhHintDialog extends Dialog {
    private TextView messageText;

    public XhHintDialog(Context context) {
        super(context, R.style.xh_dialog);
        setContentView(R.layout.xh_dialog_hint);
        // Found after setContentView, which is when the layout's views exist.
        messageText = findViewById(R.id.xh_hint_message);
    }

    public XhHintDialog setMessage(String message) {
        messageText.setText(message);
        return this;
    }
}
