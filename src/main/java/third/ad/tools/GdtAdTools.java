/*
 * Wraps the ad SDK for two ad kinds: unified native ads, loaded in batches by loadNativeAD and
 * reported through GdtNativeCallback, and splash ads, fetched and shown in a container by
 * showSplashAD with events relayed to GdtSplashAdListener. Both load paths pass the shared static
 * gdtAdKey as the media id, so it must hold its final value before the first call. getNativeData
 * hands one loaded ad's text and image URLs to an AddAdView, together with a click listener that
 * goes through onAdClick. onAdClick then clicks the native_ad_click_view the SDK took over when
 * the ad was bound. Instances carry no fields, and newInstance just returns a fresh one.
 */
package third.ad.tools;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.garretix.homecoke.R;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 功能描述  广点通开屏广告和自渲染(原生)广告
 */

public class GdtAdTools {
    /**
     * Tag used by every Log.d call in this class.
     */
    public static final String logTag = "gdtAD";

    /**
     * 广点通媒体id(appId)。AdConfigTools.initADAppId 在线上参数有非空 gdtAdKey 时替换它。
     */
    public static String gdtAdKey = "1109520417";

    /**
     * 首页精彩菜单(jingCaiDanID)的原生广告位；HomeAdControl 在配置给出广告位时替换它。
     */
    public static String nativeAdId = "6050981648437261";
    /**
     * 菜谱详情推荐列表(dishDetailID)的默认原生广告位，配置没有给出时使用
     */
    public static final String DISH_DETAIL_LIST_NATIVE = "7030386638637312";
    /**
     * 一周食谱(weekID)的默认原生广告位
     */
    public static final String WEEK_LIST_NATIVE = "3010680638832353";
    /**
     * 时令菜谱(timeID)的默认原生广告位
     */
    public static final String TIME_LIST_NATIVE = "9060489668030374";
    /**
     * 搜索结果(searchID2)的默认原生广告位
     */
    public static final String SEARCH_LIST_NATIVE = "5000287608739345";
    /**
     * 我的收藏(userFavDish)的默认原生广告位
     */
    public static final String DISH_FAV_LIST_NATIVE = "4020783648733426";
    /**
     * 浏览记录(userHistoryDish)的默认原生广告位
     */
    public static final String DISH_HISTORY_LIST_NATIVE = "2000986698533457";

    /**
     * Private, so instances come only from newInstance.
     */
    private GdtAdTools() {
    }

    public static GdtAdTools newInstance() {
        return new GdtAdTools();
    }

    /**
     * 原生广告回调
     */
    public interface GdtNativeCallback {
        /**
         * Called once per successful load with the SDK's list, after every ad in it has had its
         * event listener attached.
         */
        void onNativeLoad(List<NativeUnifiedADData> list);

        /** 广告状态变化(如应用类广告的下载状态) */
        void onADStatusChanged(NativeUnifiedADData nativeUnifiedADData);

        /** 拉取失败时 nativeUnifiedADData 为null，展示出错时为出错的那条广告 */
        void onNativeFail(NativeUnifiedADData nativeUnifiedADData, String error);
    }

    /**
     * 开屏广告回调
     */
    public interface GdtSplashAdListener {
        void onAdPresent();

        /**
         * Relayed from the SDK's onADDismissed; when no ad is available, onAdFailed is called
         * instead.
         */
        void onAdDismissed();

        /**
         * Receives the SDK error as code, " :: ", message.
         */
        void onAdFailed(String message);

        void onAdClick();

        /**
         * Forwarded on every countdown tick with the remaining milliseconds; unlike the other
         * events it is not logged.
         */
        void onADTick(long millisUntilFinished);
    }

    /**
     * 把一条广告的数据交给调用者拼成列表数据
     */
    public abstract class AddAdView {
        /**
         * @param desc            广告描述
         * @param title           广告标题
         * @param iconUrl         广告图标url
         * @param imgUrl          广告大图url
         * @param onClickListener 点击时把点击交给广告SDK
         */
        public abstract void addAdView(String desc, String title, String iconUrl, String imgUrl, View.OnClickListener onClickListener);
    }

    /**
     * 拉取原生广告
     *
     * @param posId 广告位id
     * @param count 拉取的条数
     */
    public void loadNativeAD(Context context, String posId, int count, final GdtNativeCallback callback) {
        Log.d(logTag, "loadNativeAD: " + posId + ", count " + count);
        // The listener captures callback, so a null callback is allowed: every use is guarded, and
        // the events are then only logged or dropped.
        NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, gdtAdKey, posId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // Each ad gets its own listener so that error and status events can be reported
                // together with the ad they belong to; exposure and click are only logged.
                for (final NativeUnifiedADData ad : list) {
                    ad.setNativeAdEventListener(new NativeADEventListener() {
                        @Override
                        public void onADExposed() {
                            Log.d(logTag, "onADExposed: " + ad.getTitle());
                        }

                        @Override
                        public void onADClicked() {
                            Log.d(logTag, "onADClicked: " + ad.getTitle());
                        }

                        @Override
                        public void onADError(AdError error) {
                            if (callback != null) {
                                // The error text joins code and message, e.g. code 12 with message
                                // "x" becomes "12 :: x".
                                callback.onNativeFail(ad, error.getErrorCode() + " :: " + error.getErrorMsg());
                            }
                        }

                        @Override
                        public void onADStatusChanged() {
                            if (callback != null) {
                                callback.onADStatusChanged(ad);
                            }
                        }
                    });
                }
                // Reported after the loop so the caller never receives an ad whose events are not
                // yet hooked up.
                if (callback != null) {
                    callback.onNativeLoad(list);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                Log.d(logTag, "onNoAD: " + error.getErrorCode() + ", " + error.getErrorMsg());
                if (callback != null) {
                    // A null ad marks a failed load, as opposed to the per-ad display errors
                    // reported above.
                    callback.onNativeFail(null, error.getErrorCode() + " :: " + error.getErrorMsg());
                }
            }
        });
        // Starts the asynchronous fetch; results come back through the listener above, not from
        // this call.
        nativeUnifiedAD.loadData(count);
    }

    /**
     * 取出一条广告的数据交给 addAdView
     *
     * @param adView 点击时交给SDK的广告view；为null时用被点击的view
     */
    public void getNativeData(final View adView, final NativeUnifiedADData nativeADData, AddAdView addAdView) {
        // The fields are passed in desc, title, icon, image order to match AddAdView's parameters,
        // and the click listener is built here, so the caller's row only has to invoke it.
        addAdView.addAdView(nativeADData.getDesc(), nativeADData.getTitle(), nativeADData.getIconUrl(), nativeADData.getImgUrl(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A given adView wins, so a click on any child still searches the whole ad
                        // row for native_ad_click_view; with null, the clicked view itself is
                        // searched, which only finds it if it is or contains that view.
                        onAdClick(nativeADData, adView != null ? adView : v);
                    }
                });
    }

    /**
     * 广告点击：交给SDK。广告绑定时(bindAdToView)SDK接管了 native_ad_click_view 的点击，这里点击它。
     *
     * @param view 广告所在的行(或 native_ad_click_view 本身)
     */
    public void onAdClick(NativeUnifiedADData nativeADData, View view) {
        // findViewById also matches the view itself, so passing native_ad_click_view directly
        // works.
        View clickView = view.findViewById(R.id.native_ad_click_view);
        if (clickView != null) {
            Log.d(logTag, "onAdClick: " + nativeADData.getTitle());
            // Simulating the click lets the SDK's own listener on that view handle it.
            clickView.performClick();
        } else {
            // Without that view the click goes nowhere and is only logged.
            Log.d(logTag, "onAdClick: no native_ad_click_view for " + nativeADData.getTitle());
        }
    }

    /**
     * 开屏广告
     *
     * @param adContainer 放广告的容器
     * @param skipView    应用自己的跳过按钮，SDK让它跳过广告
     * @param posId       开屏广告位id
     */
    public void showSplashAD(Activity activity, ViewGroup adContainer, View skipView, String posId, final GdtSplashAdListener listener) {
        Log.d(logTag, "showSplashAD: " + posId);
        // skipView is handed to the SDK so it controls skipping; each event is logged and then
        // forwarded if listener is not null.
        SplashAD splashAD = new SplashAD(activity, skipView, gdtAdKey, posId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                Log.d(logTag, "onADDismissed");
                if (listener != null) {
                    listener.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                Log.d(logTag, "onNoAD: " + error.getErrorCode() + ", " + error.getErrorMsg());
                if (listener != null) {
                    listener.onAdFailed(error.getErrorCode() + " :: " + error.getErrorMsg());
                }
            }

            @Override
            public void onADPresent() {
                Log.d(logTag, "onADPresent");
                if (listener != null) {
                    listener.onAdPresent();
                }
            }

            @Override
            public void onADClicked() {
                Log.d(logTag, "onADClicked");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                if (listener != null) {
                    listener.onADTick(millisUntilFinished);
                }
            }
        });
        // Fetch and display happen in one step inside adContainer; the outcome arrives through
        // onADPresent or onNoAD.
        splashAD.fetchAndShowIn(adContainer);
    }
}
