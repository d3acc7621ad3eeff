/*
 * A bottom button row inflated from a layout that holds a negative text button, a positive text
 * button and a divider line. Each text setter sets the text and listener, makes its button visible
 * and then re-checks the divider, which is shown only while both buttons are visible. The colour
 * setters only restyle the text, and every setter returns this for chaining.
 */
package com.xh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xh.dialog.R;

/**
 * 对话框底部横排按钮：左边取消（negative），右边确定（positive）。
 * 只显示设置过文字的按钮，两个都有时中间加分隔线。
 */
public class HButtonView extends LinearLayout {
    private TextView negativeButton;
    private TextView positiveButton;
    private View buttonLine;

    public HButtonView(Context context) {
        this(context, null);
    }

    public HButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true makes the layout's views children of this view, so the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.xh_view_hbutton, this, true);
        negativeButton = findViewById(R.id.xh_negative_button);
        positiveButton = findViewById(R.id.xh_positive_button);
        buttonLine = findViewById(R.id.xh_button_line);
    }

    public HButtonView setPositiveText(String text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
        // The button must be made visible before updateLine, because the divider reads both
        // buttons' current visibility.
        positiveButton.setVisibility(VISIBLE);
        updateLine();
        return this;
    }

    public HButtonView setNegativeText(String text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(VISIBLE);
        updateLine();
        return this;
    }

    public HButtonView setPositiveTextColor(int color) {
        positiveButton.setTextColor(color);
        return this;
    }

    public HButtonView setNegativeTextColor(int color) {
        negativeButton.setTextColor(color);
        return this;
    }

    private void updateLine() {
        // For example, if only the positive button has been set, the negative one keeps the
        // visibility it had from the layout, so the divider stays GONE unless that was already
        // VISIBLE.
        boolean both = positiveButton.getVisibility() == VISIBLE && negativeButton.getVisibility() == VISIBLE;
        buttonLine.setVisibility(both ? VISIBLE : GONE);
    }
}
