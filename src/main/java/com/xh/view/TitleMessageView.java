/*
 * A vertical wrapper that inflates the title-style message layout into itself and exposes setText
 * for its one text view, returning this for chaining.
 */
package com.xh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.dialog.R;

/**
 * 没有标题时单独使用的提示文字，字号同标题、居中
 */
public class TitleMessageView extends LinearLayout {
    private TextView messageText;

    public TitleMessageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xh_view_title_message, this, true);
        // The text view is looked up after inflating, because it is created by that call.
        messageText = findViewById(R.id.xh_title_message_text);
    }

    public TitleMessageView setText(String text) {
        messageText.setText(text);
        return this;
    }
}
