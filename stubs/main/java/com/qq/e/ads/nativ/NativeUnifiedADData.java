// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which is not served: com.qq.e.ads.nativ.NativeUnifiedADData.
// A plain ad (title, text, placeholder image URL); binding takes over the click views and adds the ad logo.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/**
 * 一条自渲染广告。bindAdToView 把它绑定到容器上：给点击view设置SDK的点击，在容器最后加上广告标识图片。
 */
public class NativeUnifiedADData {
    private static final String TAG = "GDT-stand-in";
    /** 广告标识图片的大小(dp) */
    private static final int LOGO_WIDTH_DP = 46, LOGO_HEIGHT_DP = 16;

    private final String title, desc, imgUrl, iconUrl;
    private NativeADEventListener eventListener;
    private boolean exposed = false;

    NativeUnifiedADData(String title, String desc, String imgUrl, String iconUrl) {
        this.title = title;
        this.desc = desc;
        this.imgUrl = imgUrl;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /**
     * 绑定广告：clickViews 的点击交给SDK，容器里加上广告标识(adLogoParams 为null时放在右下角)，首次绑定时报告曝光。
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams, List<View> clickViews) {
        Log.i(TAG, "bindAdToView: " + title);
        for (View view : clickViews) {
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "ad clicked: " + title);
                        if (eventListener != null) {
                            eventListener.onADClicked();
                        }
                    }
                });
            }
        }
        if (adLogoParams == null) {
            float density = context.getResources().getDisplayMetrics().density;
            adLogoParams = new FrameLayout.LayoutParams((int) (LOGO_WIDTH_DP * density), (int) (LOGO_HEIGHT_DP * density),
                    Gravity.RIGHT | Gravity.BOTTOM);
        }
        ImageView logoView = new ImageView(context);
        // The logo is a plain translucent fill here, unlike GDT, which draws its own ad logo
        // image.
        logoView.setImageDrawable(new ColorDrawable(Color.parseColor("#99000000")));
        logoView.setContentDescription("广告");
        container.addView(logoView, adLogoParams);
        // Exposure is reported once, on the first bind, whether or not the container is on screen;
        // GDT reports onADExposed when the ad view actually becomes visible.
        if (!exposed) {
            exposed = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null) {
                        eventListener.onADExposed();
                    }
                }
            });
        }
    }

    /**
     * 图文广告没有要恢复的播放，只记录。
     */
    public void resume() {
        Log.i(TAG, "resume: " + title);
    }

    /**
     * 销毁后不再回调事件。
     */
    public void destroy() {
        eventListener = null;
        Log.i(TAG, "destroy: " + title);
    }
}
