/*
 * A vertical wrapper that inflates the title layout into itself and exposes a chaining setText for
 * its single text view.
 */
package com.xh.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.dialog.R;

/**
 * 对话框标题
 */
public class TitleView extends LinearLayout {
    private TextView titleText;

    public TitleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.xh_view_title, this, true);
        titleText = findViewById(R.id.xh_title_text);
    }

    public TitleView setText(String text) {
        titleText.setText(text);
        return this;
    }
}
