/*
 * Builds and shows the one-time consent dialog, whose body names the app and turns the two
 * agreement titles into coloured, tappable spans. The Dialog is created on the first
 * showPrivacyDialog and reused after that. The agree button stores the flag that checkShowEnable
 * reads, and the decline button falls back to a reminder whose retry button shows the same Dialog
 * again. Set the link listeners before the first show, because the spans capture them when the
 * Dialog is built, while the two buttons read their listener fields at tap time.
 */
package com.privacylib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.garretix.homecoke.R;
import com.xh.manager.DialogManager;
import com.xh.manager.ViewManager;
import com.xh.view.HButtonView;
import com.xh.view.MessageView;
import com.xh.view.TitleView;

/**
 * 用户协议与隐私政策弹框。正文中的《用户协议》《隐私政策》可点击，分别回调对应的监听；
 * 点“同意”后记录已同意（保存在 SharedPreferences，重启后仍有效），checkShowEnable 从此返回 false；
 * 点“不同意”回调 negative 监听，未设置时显示 showDefaultNegativeDialog 的提示框。
 */
public class PrivacyManager {
    private static final String SHARED_NAME = "privacy_info";
    private static final String KEY_AGREED = "isAgreed";
    private static final String USER_TEXT = "《用户协议》";
    private static final String PRIVACY_TEXT = "《隐私政策》";

    /**
     * 弹框中各处点击的回调
     */
    public interface OnClickListener {
        void onClick();
    }

    private Activity activity;
    private Dialog dialog;
    private int color;
    private OnClickListener privacyTextClickListener;
    private OnClickListener userTextClickListener;
    private OnClickListener negativeClickListener;
    private OnClickListener positiveClickListener;

    public PrivacyManager(Activity activity) {
        this.activity = activity;
        // The default link and button colour comes from a resource until setColor replaces it.
        this.color = activity.getResources().getColor(R.color.xh_dialog_positive);
    }

    /**
     * 是否需要显示隐私弹框：用户同意之前一直为 true
     */
    public static boolean checkShowEnable(Context context) {
        // A missing preference reads as false, so a fresh install, or one whose app data was
        // cleared, shows the dialog.
        return !context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    /**
     * 链接文字和“同意”按钮的颜色，如 "#ff6c00"
     */
    public void setColor(String color) {
        // parseColor throws IllegalArgumentException for a malformed string.
        this.color = Color.parseColor(color);
    }

    public void setPrivacyTextClickListener(OnClickListener listener) {
        this.privacyTextClickListener = listener;
    }

    public void setUserTextClickListener(OnClickListener listener) {
        this.userTextClickListener = listener;
    }

    public void setOnNegativeClickListener(OnClickListener listener) {
        this.negativeClickListener = listener;
    }

    public void setOnPositiveClickListener(OnClickListener listener) {
        this.positiveClickListener = listener;
    }

    public void showPrivacyDialog() {
        if (dialog == null) {
            dialog = createPrivacyDialog();
        }
        // The background is set on every show, not only at creation, so a colour changed after the
        // first show is still applied.
        dialog.findViewById(R.id.privacy_positive).setBackgroundColor(color);
        dialog.show();
    }

    private Dialog createPrivacyDialog() {
        Dialog privacyDialog = new Dialog(activity, R.style.xh_dialog);
        privacyDialog.setContentView(R.layout.a_privacy_dialog);
        // Back and outside taps cannot close the dialog, so the user must pick one of the two
        // buttons.
        privacyDialog.setCancelable(false);

        TextView contentText = privacyDialog.findViewById(R.id.privacy_content);
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
        String content = "感谢您使用" + appName + "！我们非常重视您的个人信息和隐私保护。在使用我们的服务前，请您仔细阅读"
                + USER_TEXT + "和" + PRIVACY_TEXT + "，了解我们如何收集、使用和保护您的个人信息。如您同意，请点击“同意”开始使用我们的服务。";
        SpannableString spannable = new SpannableString(content);
        setLinkSpan(spannable, USER_TEXT, userTextClickListener);
        setLinkSpan(spannable, PRIVACY_TEXT, privacyTextClickListener);
        contentText.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would get no taps; the transparent
        // highlight stops a coloured block from flashing behind a tapped link.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(Color.TRANSPARENT);

        privacyDialog.findViewById(R.id.privacy_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 先记下同意，回调中的初始化（XHApplication.initDataNeedCheck 等）即可看到已同意
                activity.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).commit();
                // dismiss goes through the dialog field, which by tap time refers to this same
                // Dialog even though the field is unset while it is being built.
                dialog.dismiss();
                if (positiveClickListener != null) {
                    positiveClickListener.onClick();
                }
            }
        });
        privacyDialog.findViewById(R.id.privacy_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (negativeClickListener != null) {
                    negativeClickListener.onClick();
                } else {
                    // The reminder is tied to the activity given at construction.
                    showDefaultNegativeDialog(activity);
                }
            }
        });
        return privacyDialog;
    }

    /**
     * 正文中的 linkText 可点击，点击时回调 listener（弹框在 showPrivacyDialog 时才建，此前设置的监听都已在）
     */
    private void setLinkSpan(SpannableString spannable, String linkText, final OnClickListener listener) {
        // indexOf finds the first occurrence; both titles are always part of the built text, so
        // start is never -1.
        int start = spannable.toString().indexOf(linkText);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (listener != null) {
                    listener.onClick();
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Drawing reads the current color field, so link colour follows the latest
                // setColor; the underline is removed.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        }, start, start + linkText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * 不同意时的提示框：“去同意”重新显示隐私弹框，“退出应用”关闭页面
     */
    public void showDefaultNegativeDialog(final Activity activity) {
        final DialogManager dialogManager = new DialogManager(activity);
        ViewManager viewManager = new ViewManager(dialogManager);
        viewManager.setView(new TitleView(activity).setText("温馨提示"));
        viewManager.setView(new MessageView(activity).setText("您需同意并接受" + USER_TEXT + "和" + PRIVACY_TEXT + "全部条款后才可使用我们的服务"));
        HButtonView buttonView = new HButtonView(activity);
        buttonView.setPositiveText("去同意", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.cancel();
                // This reuses the Dialog built earlier, so its spans and button wiring are
                // unchanged.
                showPrivacyDialog();
            }
        }).setNegativeText("退出应用", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogManager.cancel();
                activity.finish();
            }
        });
        viewManager.setView(buttonView);
        dialogManager.setCancelable(false).createDialog(viewManager).show();
    }
}
