/*
 * Wraps the TTAdSdk loaders for native express, feed and splash ads. Express and feed requests ask
 * for adCount ads at a 640x320 image size and route the caller's callback through a timeout
 * wrapper. The wrapper posts a 5000 ms failure on a Handler and cancels it when the SDK answers
 * first; if the timeout fires first, it reports "Get ad timeout" and drops the late SDK answer.
 * Splash ads load with a 2000 ms SDK timeout, their view is added to the given container, and the
 * SDK's interaction events are mapped onto TTSplashAdListener. ttAdKey is the key field that
 * AdConfigTools.initADAppId overwrites from the configuration.
 */
package third.ad.tools;

import acore.tools.ToolsDevice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.Collections;
import java.util.List;

/**
 * 功能描述
 */

public class TTAdTools {
    public static final String logTag = "ttAD";

    /**
     * Default key, replaced by AdConfigTools.initADAppId when the config's TTAdKey is non-empty.
     */
    public static String ttAdKey = "5112009";

    public static String placeholderKeyC = "";
    public static String placeholderKeyD = "";
    public static String placeholderKeyE = "";
    public static String placeholderKeyF = "";
    public static String placeholderKeyG = "";
    public static String placeholderKeyH = "";
    public static String placeholderKeyI = "";

    /**
     * Number of ads each express and feed request asks for; the splash request does not set it.
     */
    public static final int adCount = 3;   // 拉取广告数量

    private TTAdTools() {
    }

    /**
     * Each call returns a new instance; the timeout wrappers are inner classes, so they need one.
     */
    public static TTAdTools newInstance() {
        return new TTAdTools();
    }

    public TTTimeOutCallback getTTTimeOutCallback(int timeout, TTNativeCallback adApiCallback) {
        return new TTTimeOutCallback(timeout, adApiCallback);
    }

    /**
     * Sits between the SDK listener and the caller's TTNativeCallback. The Handler is built with
     * no Looper argument, so the constructor must run on a thread with a Looper, and the timeout
     * runs on that thread. Construction starts the clock.
     */
    public class TTTimeOutCallback implements TTNativeCallback {
        private android.os.Handler timeoutHandler = null;

        TTNativeCallback callback;
        private boolean timedOut = false;

        /**
         * Set before timeout() runs, so an SDK answer that arrives afterwards is ignored by both
         * forwarding methods.
         */
        private void markTimedOut() {
            timedOut = true;
            timeout();
        }

        @Override
        public void onNativeFail(List<TTNativeExpressAd> list, String error) {
            // Removing every pending message cancels the timeout runnable, so the caller is not
            // also told of a timeout.
            if (!timedOut && callback != null) {
                // Clear the outstanding timeOutRunnable
                timeoutHandler.removeCallbacksAndMessages(null);
                // Only pass the callback to the client if the request has not timed out already
                callback.onNativeFail(list, error);
            }
        }

        @Override
        public void onNativeLoad(List<TTNativeExpressAd> ads) {
            if (!timedOut && callback != null) {
                // Clear the outstanding timeOutRunnable
                timeoutHandler.removeCallbacksAndMessages(null);

                // Only pass the callback to the client if the request has not timed out already
                callback.onNativeLoad(ads);
            }
        }

        /**
         * Reports the timeout as a failure with a null list. The express onError path passes an
         * empty list instead, so implementers of onNativeFail must accept both.
         */
        public void timeout() {
            // Check if the callback exists
            if (callback != null) {
                callback.onNativeFail(null, "Get ad timeout");
                Log.i("AdRequest", " Gdt timeout");
            }
        }

        /**
         * Example: with timeout 5000 and no SDK answer within 5 s, the caller gets
         * onNativeFail(null, "Get ad timeout").
         */
        private TTTimeOutCallback(int timeout, TTNativeCallback adApiCallback) {
            timeoutHandler = new android.os.Handler();
            callback = adApiCallback;
            timeoutHandler.postDelayed(() -> markTimedOut(), timeout);
        }

    }

    public interface TTNativeCallback {
        void onNativeFail(List<TTNativeExpressAd> list, String error);

        void onNativeLoad(List<TTNativeExpressAd> list);
    }


    /**
     * Fixes the timeout at 5000 ms; expressViewWidth arrives in pixels and passes through
     * ToolsDevice.px2dp before it reaches the ad slot.
     */
    public void loadNativeExpressAD(final Context context, final String codeid, TTNativeCallback callback, int expressViewWidth) {
        TTTimeOutCallback timeOutCallback = getTTTimeOutCallback(5000, callback);
        Log.d(logTag, "expressViewWidth::" + expressViewWidth);
        loadNativeExpress(context, codeid, timeOutCallback, expressViewWidth);
    }

    private void loadNativeExpress(final Context context, final String codeid, TTTimeOutCallback callback, int expressViewWidth) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);

        Log.d(logTag, "innerLoadNativeAD::" + expressViewWidth);
        int expressAcceptedAdWidth = ToolsDevice.px2dp(context, expressViewWidth);

        float expressViewHeight = 0;
        int imageAcceptedAdWidth = 640;
        int imageAcceptedAdHeight = 320;
        AdSlot nativeExpressAdSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)/*支持deeplink*/
                .setCodeId(codeid)/*广告位id*/
                .setAdCount(adCount)/*请求广告数量*/
                .setExpressViewAcceptedSize(expressAcceptedAdWidth, expressViewHeight)/*desired width/height*/
                .setImageAcceptedSize(imageAcceptedAdWidth, imageAcceptedAdHeight)
                .build();
        mTTAdNative.loadNativeExpressAd(nativeExpressAdSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(logTag, "onError::" + code + ", " + message);
                if (callback != null) {
                    // An SDK error becomes a failure with an empty list and the SDK's message; the
                    // error code is only logged.
                    callback.onNativeFail(Collections.emptyList(), message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A null or empty result calls neither method, so the wrapper's pending timeout
                // later reports "Get ad timeout" to the caller.
                if (ads == null || ads.size() == 0) {
                    return;
                }

                if (callback != null) {
                    callback.onNativeLoad(ads);
                }
            }
        });
    }

    private TTFeedTimeOutCallback wrapFeedCallback(int timeout, TTFeedAdCallback adApiCallback) {
        return new TTFeedTimeOutCallback(timeout, adApiCallback);
    }

    /**
     * Feed counterpart of TTTimeOutCallback, with the same timing rules and Looper requirement,
     * forwarding List<TTFeedAd> instead of express ads.
     */
    public class TTFeedTimeOutCallback implements TTFeedAdCallback {

        private android.os.Handler timeoutHandler = null;

        TTFeedAdCallback callback;
        private boolean timedOut = false;

        private void markTimedOut() {
            timedOut = true;
            timeout();
        }

        @Override
        public void onNativeFail(List<TTFeedAd> list, String error) {
            if (!timedOut && callback != null) {
                // Clear the outstanding timeOutRunnable
                timeoutHandler.removeCallbacksAndMessages(null);
                // Only pass the callback to the client if the request has not timed out already
                callback.onNativeFail(list, error);
            }
        }

        @Override
        public void onNativeLoad(List<TTFeedAd> ads) {
            if (!timedOut && callback != null) {
                // Clear the outstanding timeOutRunnable
                timeoutHandler.removeCallbacksAndMessages(null);
                // Only pass the callback to the client if the request has not timed out already
                callback.onNativeLoad(ads);
            }
        }

        public void timeout() {
            // Check if the callback exists
            if (callback != null) {
                callback.onNativeFail(null, "Get ad timeout");
                Log.i("AdRequest", " Gdt timeout");
            }
        }

        private TTFeedTimeOutCallback(int timeout, TTFeedAdCallback adApiCallback) {
            timeoutHandler = new android.os.Handler();
            callback = adApiCallback;
            timeoutHandler.postDelayed(() -> markTimedOut(), timeout);
        }

    }

    public interface TTFeedAdCallback {
        void onNativeFail(List<TTFeedAd> list, String error);

        void onNativeLoad(List<TTFeedAd> list);
    }

    public void loadNativeFeedAD(Context context, String codeid, TTFeedAdCallback callback) {
        // Fixed 5000 ms timeout; unlike the express path, only the 640x320 image size is set, with
        // no express view size.
        loadFeed(context, codeid, wrapFeedCallback(5000, callback));
    }

    private void loadFeed(Context context, String codeid, TTFeedTimeOutCallback adApiCallback) {
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        AdSlot adSlot = new AdSlot.Builder()
                .setSupportDeepLink(true)/*支持deeplink*/
                .setCodeId(codeid)/*广告位id*/
                .setAdCount(adCount)/*请求广告数量*/
                .setImageAcceptedSize(640, 320)
                .build();

        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                if (adApiCallback != null) {
                    // Here the failure carries a null list and a message that joins code and text;
                    // for example, code 5 with message "no ad" gives "5 :: no ad".
                    adApiCallback.onNativeFail(null, code + " :: " + message);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                if (adApiCallback != null) {
                    // Unlike the express path, a null or empty list is passed on as a load rather
                    // than left to the timeout.
                    adApiCallback.onNativeLoad(list);
                }
            }
        });
    }


    /**
     * 开屏广告回调
     */
    public interface TTSplashAdListener {
        void onAdDismissed();

        void onAdPresent(int interactionType);

        void onAdFailed(String message);

        void onAdClick();
    }

    /**
     * Delegates to the full overload with a portrait 1080x1920 image size.
     */
    public void showSplashAD(Activity activity, ViewGroup adContainer, final String codeId, final TTSplashAdListener listener) {
        //给拉取广告设置图片期望大小
        int imageWidth = 1080;
        int imageHeight = 1920;
        showSplashAD(activity, adContainer, codeId, listener, imageWidth, imageHeight);
    }


    /**
     * @param activity    显示开屏的activity
     * @param adContainer 添加AdView的容器
     * @param codeId      开屏广告位
     * @param listener    点击、关闭事件返回
     * @param imageWidth  图片期望宽度
     * @param imageHeight 图片期望高度
     */
    public void showSplashAD(Activity activity, ViewGroup adContainer, final String codeId, final TTSplashAdListener listener, int imageWidth, int imageHeight) {
        // The loader is built from the activity passed in, and that activity is later checked with
        // isFinishing before the view is attached.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        Log.d(logTag, "showSplashAD: " + codeId);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(imageWidth, imageHeight)
                .build();
        // The last argument is the load timeout in milliseconds; when it passes, onTimeout reports
        // onAdFailed("timeout"). SDK errors report only the message, concatenated onto an empty
        // string, so a null message becomes "null".
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                if (listener != null)
                    listener.onAdFailed("" + message);

            }

            @Override
            public void onTimeout() {
                Log.d(logTag, "onTimeout: ");
                if (listener != null)
                    listener.onAdFailed("timeout");

            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {

                if (ttSplashAd == null) {
                    if (listener != null)
                        listener.onAdFailed("ttSplashAd is null");
                    return;
                }

                View splashView = ttSplashAd.getSplashView();
                // The view is attached only when the SDK gave one, a container exists and the
                // activity is still running; otherwise the listener gets onAdFailed("unknow") and
                // nothing is shown.
                if (splashView == null || adContainer == null || activity == null || activity.isFinishing()) {
                    if (listener != null)
                        listener.onAdFailed("unknow");
                    return;
                }

                adContainer.addView(splashView);

                ttSplashAd.setNotAllowSdkCountdown();
                // Skip and time-over both map to onAdDismissed, so the listener cannot tell them
                // apart; clicks map to onAdClick.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(logTag, "onAdClicked::开屏广告点击  " + type);
                        if (listener != null) {
                            listener.onAdClick();
                        }
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(logTag, "onAdShow::开屏广告显示 " + type);
                        if (listener != null) {
                            // Passes the ad's interaction type from the TTSplashAd rather than the
                            // type argument of onAdShow.
                            listener.onAdPresent(ttSplashAd.getInteractionType());
                        }
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(logTag, "onAdSkip::开屏广告跳过");
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(logTag, "开屏广告TimeOver");
                        if (listener != null) {
                            listener.onAdDismissed();
                        }
                    }
                });
            }
        }, 2000); //拉取开屏广告的超时时间

    }


}
