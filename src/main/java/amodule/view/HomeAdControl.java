/*
 * Keeps one shared set of native feed ads for the home list: loadAd asks the ad SDK for up to six
 * ads and turns each into a row map, and getAdvertAndDishData splices those maps into a dish list.
 * Rows later call onAdShow to bind the matching SDK ad object to their view and onAdClick to
 * forward clicks, both finding that object through the "index" stored in the map. onResume and
 * onDestroy pass lifecycle events on to every loaded ad.
 */
package amodule.view;

import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;

public class HomeAdControl {

    /**
     * Declared volatile so the double-checked locking in getInstance cannot publish a reference to
     * a partly constructed object.
     */
    private static volatile HomeAdControl instance;

    private ArrayList<Map<String, String>> adDataList = new ArrayList<>();
    private List<NativeUnifiedADData> nativeAdList; // 广点通广告数据

    /**
     * Each entry is the list position where the ad map with the same array index is inserted; with
     * the single entry 0, only the first ad is placed, at the top.
     */
    private int[] adPositions = new int[]{0}; // ad要加入的位置

    public static HomeAdControl getInstance() {
        if (instance == null) {
            synchronized (HomeAdControl.class) {
                if (instance == null) {
                    instance = new HomeAdControl();
                }
            }
        }
        return instance;
    }

    public void getAdData(Context context) {
        loadAd(context);
    }

    public ArrayList<Map<String, String>> getAdvertAndDishData(ArrayList<Map<String, String>> dataList) {
        // Modifies the list passed in and returns it. An ad is inserted only while its index is
        // below both the dish list size and the ad count, so an empty dish list or no loaded ads
        // leaves the list unchanged; with one ad and ten dishes the ad becomes item 0 and the
        // dishes shift down by one.
        if (adDataList.size() > 0) {
            for (int i = 0; i < adPositions.length; i++) {
                if (i < dataList.size() && i < adDataList.size()) {
                    dataList.add(adPositions[i], adDataList.get(i));
                }
            }
        }
        return dataList;
    }

    /**
     *  加载广告
     **/
    public void loadAd(Context context) {
        // Nothing is requested unless the ad config enables the gdt source for this slot; a
        // configured id, when present, replaces the static default id before the request.
        boolean isShowAd = AdConfigTools.getInstance().isShowAd(context, "jingCaiDanID", "gdt");
        if (isShowAd) {

            String gdtAdConfig = AdConfigTools.getInstance().getAdIdData(context, "jingCaiDanID", "gdt");
            if (gdtAdConfig != null) {
                GdtAdTools.nativeAdId = gdtAdConfig;
            }

            GdtAdTools.newInstance().loadNativeAD(context, GdtAdTools.nativeAdId, 6, new GdtAdTools.GdtNativeCallback() {
                @Override
                public void onNativeLoad(List<NativeUnifiedADData> list) {
                    // The "index" stored in each ad map is a position in this list, so the list
                    // must stay in the order the SDK delivered it, and the maps of an earlier load
                    // are dropped.
                    nativeAdList = list; // 保存原始数据
                    adDataList.clear();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // Copied into a final local so each callback records its own position in
                        // the SDK list rather than the loop variable.
                        final int index = i;
                        GdtAdTools.newInstance().getNativeData(null, list.get(i), GdtAdTools.newInstance().new AddAdView() {
                            @Override
                            public void addAdView(String adText, String title, String logo, String image, View.OnClickListener onClickListener) {

                                Map<String, String> adItem = new HashMap<>();
                                adItem.put("index", "" + index);
                                adItem.put("name", title); // 标题
                                adItem.put("img", image); // 图片url
                                adItem.put("info", adText);// 介绍
                                // Starts as false; onAdShow sets it to true once the ad has been
                                // bound to a row view.
                                adItem.put("isShow", "false");
                                adItem.put("adstyle", "gdt");
                                // Math.random() * 1999 truncates to 0..1998, so the shown count
                                // always falls between 8000 and 9998.
                                adItem.put("all_click", "" + ((int) (Math.random() * 1999) + 8000)); // 随机的点赞/收藏数
                                adItem.put("clickImg", "ico2131099810"); // 浏览图标
                                adItem.put("isAd", "广告");

                                adDataList.add(adItem);

                            }
                        });
                    }

                }

                @Override
                public void onADStatusChanged(NativeUnifiedADData unifiedADData) {

                }

                @Override
                public void onNativeFail(NativeUnifiedADData unifiedADData, String fail) {

                }
            });
        }

    }

    public void onAdClick(Map<String, String> data, View view) {
        // Rows without an index are ordinary dishes, so clicks on them end here.
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index")))
            return; // 传过来的数据不是广告数据
        int index = Integer.parseInt(data.get("index")); // 取到广告的原始index
        if ("gdt".equals(data.get("adstyle"))) {  //onclick
            if (nativeAdList.get(index) != null && view != null) {
                Log.i("zyj", "onclick");
                GdtAdTools.newInstance().onAdClick(nativeAdList.get(index), view);
            }
        }
    }

    /**
     * 广告展现
     */
    public void onAdShow(Map<String, String> data, View adView) {
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index")))
            return; // 传过来的数据不是广告数据
        int index = Integer.parseInt(data.get("index")); // 取到广告的原始index
        if ("gdt".equals(data.get("adstyle"))) {
            // Binds the SDK ad to the row's native_ad_container with native_ad_click_view as the
            // only clickable view, then lets any registered callback adjust the bound view.
            if (nativeAdList.get(index) != null && adView != null) {
                Tools.showLog("onAdShow 22222");
                data.put("isShow","true");
                NativeAdContainer container = adView.findViewById(R.id.native_ad_container);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adView.findViewById(R.id.native_ad_click_view));
                nativeAdList.get(index).bindAdToView(adView.getContext(), container,
                        null, clickableViews);
                if(bindCallback!=null){
                    bindCallback.onAfterBindAdToView(adView);
                }
            }
        }
    }

    public void onDestroy() {
        // Does nothing before the first successful load; null entries in the list are skipped.
        if (nativeAdList != null && !nativeAdList.isEmpty())
            for (NativeUnifiedADData ad : nativeAdList) { //主动销毁?
                if (ad != null)
                    ad.destroy();
            }
    }

    public void onResume() {
        if (nativeAdList != null && !nativeAdList.isEmpty())
            for (NativeUnifiedADData ad : nativeAdList) {
                if (ad != null) {
                    ad.resume();
                }
            }
    }

    /**
     * Null until setOnAfterBindAdToViewCallback is called, and onAdShow skips the callback while
     * it is null.
     */
    protected OnAfterBindAdToViewCallback bindCallback;
    public interface OnAfterBindAdToViewCallback{
        public void onAfterBindAdToView(View adView);
    }

    public void setOnAfterBindAdToViewCallback(OnAfterBindAdToViewCallback callback){
        this.bindCallback = callback;
    }

}
