/*
 * A prompt dialog assembled in code: the title, message and button row are stacked in a container
 * inflated from a layout, and that container is set as the content view. The title and message
 * start hidden and each appears on its first setter call. The button row is always added, and its
 * buttons become visible as their setters are called.
 */
package com.xh.windowview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.xh.dialog.R;
import com.xh.view.HButtonView;
import com.xh.view.MessageView;
import com.xh.view.TitleView;

/**
 * 标题 + 正文 + 取消/确定按钮的提示对话框，各 set 方法可链式调用；只显示设置过的标题、正文。
 */
public class XhDialog extends Dialog {
    private TitleView titleView;
    private MessageView messageView;
    private HButtonView buttonView;

    public XhDialog(Context context) {
        super(context, R.style.xh_dialog);
        LinearLayout contentLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.xh_dialog_container, null);
        titleView = new TitleView(context);
        // Hidden until setTitle, so a dialog without a title leaves no empty gap.
        titleView.setVisibility(View.GONE);
        messageView = new MessageView(context);
        messageView.setVisibility(View.GONE);
        buttonView = new HButtonView(context);
        // One params object is shared by all three children: full width, with height wrapping the
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(titleView, params);
        contentLayout.addView(messageView, params);
        contentLayout.addView(buttonView, params);
        // The content is set once here; the set methods below only change the text and visibility
        // of these views.
        setContentView(contentLayout);
    }

    public XhDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public XhDialog setCanselButton(String text, View.OnClickListener listener) {
        buttonView.setNegativeText(text, listener);
        return this;
    }

    public XhDialog setSureButton(String text, View.OnClickListener listener) {
        buttonView.setPositiveText(text, listener);
        return this;
    }
}
