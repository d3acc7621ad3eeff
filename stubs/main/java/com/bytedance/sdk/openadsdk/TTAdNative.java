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

    /**
     * 在主线程回答请求：SDK未初始化或广告位id为空时回调 onError，否则运行 load
     */
    private void answer(final AdSlot slot, final ErrorListener listener, final Runnable load) {
        Log.i(TTAdSdk.TAG, "request codeId=" + slot.codeId + " count=" + slot.adCount);
        // Answers are posted to the main looper, so callbacks never run inside the load call; the
        // real SDK fetches ads from its servers, while this stub builds them locally.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitialized()) {
                    listener.onError(ERROR_NOT_INIT, "SDK未初始化");
                } else if (TextUtils.isEmpty(slot.codeId)) {
                    listener.onError(ERROR_CODE_ID, "广告位id为空");
                } else {
                    load.run();
                }
            }
        });
    }

    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                float density = context.getResources().getDisplayMetrics().density;
                List<TTNativeExpressAd> list = new ArrayList<>();
                // Exactly adCount ads are built each time, where the real SDK returns what its
                // servers supply.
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
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                List<TTFeedAd> list = new ArrayList<>();
                for (int i = 1; i <= slot.adCount; i++) {
                    list.add(new TTFeedAd("信息流推广" + i, "广告位" + slot.codeId + "的第" + i + "条推广"));
                }
                listener.onFeedAdLoad(list);
            }
        });
    }

    /**
     * @param timeout 拉取超时(ms)；本地生成的广告不需要等待，不会超时
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        // The timeout is ignored and onTimeout is never called, unlike the real SDK, which reports
        // a load that takes longer than the timeout.
        answer(slot, listener, new Runnable() {
            @Override
            public void run() {
                listener.onSplashAdLoad(new TTSplashAd(context, slot.codeId));
            }
        });
    }

    /** 各请求监听共有的失败回调 */
    interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }
}
