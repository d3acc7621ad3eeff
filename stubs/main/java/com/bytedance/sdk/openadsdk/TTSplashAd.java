// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTSplashAd.
// A plain splash view; it reports itself shown once the interaction listener is set, and counts down 5 s
// (then onAdTimeOver, with a skip button giving onAdSkip) unless setNotAllowSdkCountdown was called.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 开屏广告。
 */
public class TTSplashAd {
    /** 交互类型：2 浏览器打开落地页 */
    private static final int INTERACTION_TYPE_BROWSER = 2;
    private static final long SHOW_MILLIS = 5000;

    private final FrameLayout splashView;
    private final TextView skipView;
    private final String codeId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener interactionListener;
    private boolean sdkCountdown = true;
    private boolean finished = false;

    TTSplashAd(Context context, String codeId) {
        this.codeId = codeId;
        splashView = new FrameLayout(context);
        TextView content = new TextView(context);
        content.setText("开屏推广\n广告位" + codeId);
        content.setGravity(Gravity.CENTER);
        content.setTextSize(24);
        content.setTextColor(Color.WHITE);
        content.setBackgroundColor(Color.parseColor("#26A69A"));
        splashView.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TTAdSdk.TAG, "splash clicked: " + TTSplashAd.this.codeId);
                if (interactionListener != null) {
                    interactionListener.onAdClicked(splashView, INTERACTION_TYPE_BROWSER);
                }
            }
        });
        skipView = new TextView(context);
        skipView.setText("跳过");
        skipView.setTextColor(Color.WHITE);
        skipView.setBackgroundColor(Color.parseColor("#80000000"));
        skipView.setPadding(24, 12, 24, 12);
        splashView.addView(skipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finish() && interactionListener != null) {
                    interactionListener.onAdSkip();
                }
            }
        });
    }

    public View getSplashView() {
        return splashView;
    }

    public int getInteractionType() {
        return INTERACTION_TYPE_BROWSER;
    }

    /**
     * 由应用自己倒计时：SDK不倒计时，也不显示跳过按钮。
     */
    public void setNotAllowSdkCountdown() {
        sdkCountdown = false;
        skipView.setVisibility(View.GONE);
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdShow(splashView, INTERACTION_TYPE_BROWSER);
                }
                if (sdkCountdown) {
                    handler.postDelayed(timeOver, SHOW_MILLIS);
                }
            }
        });
    }

    private final Runnable timeOver = new Runnable() {
        @Override
        public void run() {
            if (finish() && interactionListener != null) {
                interactionListener.onAdTimeOver();
            }
        }
    };

    /** 结束展示；已结束时返回false */
    private boolean finish() {
        if (finished) {
            return false;
        }
        finished = true;
        handler.removeCallbacks(timeOver);
        return true;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
