// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTAdNative.
// Requests answer on the main thread: the slot's ad count of plain ads, or onError for an empty code id or an SDK
// that was never initialised.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载广告：模板广告、信息流广告、开屏广告。
 */
public class TTAdNative {
    private static final int ERROR_NOT_INIT = 40000;
    private static final int ERROR_CODE_ID = 40001;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /** 请求不能进行时的错误码，0为可以请求 */
    private int checkRequest(AdSlot slot) {
        if (TTAdSdk.isDebug()) {
            Log.d(TTAdSdk.TAG, "request: " + slot);
        }
        if (!TTAdSdk.isInitialized()) {
            return ERROR_NOT_INIT;
        }
        if (TextUtils.isEmpty(slot.codeId)) {
            return ERROR_CODE_ID;
        }
        return 0;
    }

    private static String errorMessage(int code) {
        return code == ERROR_NOT_INIT ? "SDK未初始化" : "广告位id为空";
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = checkRequest(slot);
                if (error != 0) {
                    listener.onError(error, errorMessage(error));
                    return;
                }
                float density = context.getResources().getDisplayMetrics().density;
                List<TTNativeExpressAd> list = new ArrayList<>();
                for (int i = 1; i <= slot.adCount; i++) {
                    TextView view = new TextView(context);
                    view.setText("模板推广" + i + "（广告位" + slot.codeId + "）");
                    view.setBackgroundColor(Color.parseColor("#FFE0B2"));
                    view.setLayoutParams(new ViewGroup.LayoutParams((int) (slot.expressViewWidth * density),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                    list.add(new TTNativeExpressAd(view));
                }
                listener.onNativeExpressAdLoad(list);
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = checkRequest(slot);
                if (error != 0) {
                    listener.onError(error, errorMessage(error));
                    return;
                }
                List<TTFeedAd> list = new ArrayList<>();
                for (int i = 1; i <= slot.adCount; i++) {
                    list.add(new TTFeedAd("信息流推广" + i, "广告位" + slot.codeId + "的第" + i + "条推广"));
                }
                listener.onFeedAdLoad(list);
            }
        });
    }

    /**
     * @param timeout 拉取超时(ms)；本地生成的广告不需要等待，只记在日志里
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        Log.i(TTAdSdk.TAG, "loadSplashAd codeId=" + slot.codeId + " timeout=" + timeout);
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = checkRequest(slot);
                if (error != 0) {
                    listener.onError(error, errorMessage(error));
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context, slot.codeId));
            }
        });
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
