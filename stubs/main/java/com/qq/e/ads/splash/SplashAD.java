// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which is not served: com.qq.e.ads.splash.SplashAD.
// A splash request shows a plain view in the container, reports it shown and is dismissed after 5 s.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/**
 * 开屏广告：fetchAndShowIn 把广告放进容器，展示5秒后结束；skipContainer 由应用提供，点它即跳过。
 */
public class SplashAD {
    private static final String TAG = "GDT-stand-in";
    /** 开屏展示时长 */
    private static final long SHOW_MILLIS = 5000;

    private final Activity activity;
    private final View skipContainer;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished = false;

    public SplashAD(Activity activity, View skipContainer, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.skipContainer = skipContainer;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        Log.i(TAG, "splash fetchAndShowIn appId=" + appId + " posId=" + posId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "参数错误：appId或广告位id为空"));
                    return;
                }
                if (container == null || activity.isFinishing()) {
                    listener.onNoAD(new AdError(4003, "广告容器不可用"));
                    return;
                }
                // The ad is a fixed text view built here, unlike GDT, which fetches the creative
                // over the network.
                TextView adView = new TextView(activity);
                adView.setText("开屏推广\n广告位" + posId);
                adView.setGravity(Gravity.CENTER);
                adView.setTextSize(24);
                adView.setTextColor(Color.WHITE);
                adView.setBackgroundColor(Color.parseColor("#FF7043"));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "splash clicked: " + posId);
                        listener.onADClicked();
                    }
                });
                container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                if (skipContainer != null) {
                    skipContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
                // Only the dismissal is scheduled; onADTick is never called here, unlike GDT,
                // which reports the countdown through onADTick while the splash shows.
                listener.onADPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, SHOW_MILLIS);
            }
        });
    }

    private void finish() {
        if (finished) {
            return;
        }
        finished = true;
        listener.onADDismissed();
    }
}
