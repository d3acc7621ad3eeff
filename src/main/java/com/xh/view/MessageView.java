/*
 * A vertical wrapper that inflates the message layout into itself and exposes setText for its
 * single text view, returning this for chaining.
 */
package com.xh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.dialog.R;

/**
 * 对话框正文，放在 TitleView 之下
 */
public class MessageView extends LinearLayout {
    private TextView messageText;

    public MessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xh_view_message, this, true);
        // The text view is looked up after inflating, since it only exists once the layout is
        // attached to this view.
        messageText = findViewById(R.id.xh_message_text);
    }

    public MessageView setText(String text) {
        messageText.setText(text);
        return this;
    }
}
