// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTSplashAd.
// A plain splash view; it reports itself shown once the interaction listener is set. The app counts down and skips
// by itself (setNotAllowSdkCountdown), so the stand-in has no countdown of its own.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * 开屏广告。
 */
public class TTSplashAd {
    /** 交互类型：2 浏览器打开落地页 */
    private static final int INTERACTION_TYPE_BROWSER = 2;

    private final TextView splashView;
    private AdInteractionListener interactionListener;

    TTSplashAd(Context context, final String codeId) {
        splashView = new TextView(context);
        splashView.setText("开屏推广\n广告位" + codeId);
        splashView.setGravity(Gravity.CENTER);
        splashView.setTextSize(24);
        splashView.setTextColor(Color.WHITE);
        splashView.setBackgroundColor(Color.parseColor("#26A69A"));
        splashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TTAdSdk.TAG, "splash clicked: " + codeId);
                if (interactionListener != null) {
                    interactionListener.onAdClicked(splashView, INTERACTION_TYPE_BROWSER);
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
     * 由应用自己倒计时和跳过（本替身不倒计时）。
     */
    public void setNotAllowSdkCountdown() {
        Log.i(TTAdSdk.TAG, "splash countdown left to the app");
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                interactionListener.onAdShow(splashView, INTERACTION_TYPE_BROWSER);
            }
        });
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
