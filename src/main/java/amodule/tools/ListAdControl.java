/*
 * Fetches native ads through GdtAdTools when AdConfigTools allows them and turns each ad into a
 * string map kept in adData. The matching SDK objects are kept in mAdList. getAdvertAndDishData
 * later splices those maps into a caller's list at the configured insertPositions. currentIndex
 * remembers how far through the positions insertion has gone, so later calls on a growing list add
 * only the remaining ads. An adapter calls onAdShow to bind the SDK object to a visible row and
 * onAdClick on clicks. Both find the object through the map's "index" entry. onResume and
 * onDestroy pass lifecycle events to every loaded ad.
 */
package amodule.tools;

import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;

/**
 * 一般用于给数据列表中添加广告，需配合adapter设置相应的广告样式及点击事件
 */

public class ListAdControl {
    /**
     * Entry i of this list is the one placed at insertPositions[i].
     */
    private ArrayList<Map<String, String>> adData = new ArrayList<>();//广告给的数据
    /**
     * List positions for ads, used in order. Defaults to a single ad at position 0.
     */
    private int[] insertPositions = new int[]{0};//广告在给定列表的位置
    /**
     * Count of ads requested from the SDK in loadAd.
     */
    private int adCount = 6;//广告的数量
    /**
     * Highest index into insertPositions already used, -1 when nothing has been inserted since
     * creation or the last refresh.
     */
    private int currentIndex = -1;
    private AdLoadCallBack loadCallback;
    protected OnAfterBindAdToViewCallback afterBindCallback;
    /**
     * SDK ad objects. The "index" value stored in each ad map points into this list.
     */
    private List<NativeUnifiedADData> mAdList;

    public interface AdLoadCallBack {
        void loadSucess();
    }

    public ListAdControl() {
    }

    /**
     * A null or empty array keeps the default position {0}.
     */
    public ListAdControl(int[] positions) {
        if (positions != null && positions.length > 0) {
            insertPositions = positions;
        }
    }

    /**
     * A zero or negative count keeps the default of 6.
     */
    public ListAdControl(int[] positions, int adcount) {
        if (positions != null && positions.length > 0) {
            insertPositions = positions;
        }
        if (adcount > 0) {
            adCount = adcount;
        }
    }

    /**
     * 将广告加入到给定的list中
     *
     * @param oldList     当前已有的数据
     * @param isRefresh   是否是刷新
     */
    public ArrayList<Map<String, String>> getAdvertAndDishData(ArrayList<Map<String, String>> oldList, boolean isRefresh) {
        // A refresh starts placement from the first position again, because the caller's list is
        // rebuilt.
        if (isRefresh) {
            currentIndex = -1;
        }
        if (adData.size() > 0) {
            Tools.showLog("oldList Size:" + oldList.size());
            Tools.showLog("currentIndex:" + currentIndex);
            // Example with positions {0,5,10}, three ads and 8 rows. i=0 inserts at 0, making 9
            // rows. i=1 inserts at 5, making 10 rows. i=2 is skipped because 10 is not below 10.
            // currentIndex ends at 1, so a later call on a longer list retries only i=2. Each
            // insertion shifts the rows after it, so positions count earlier ads too.
            for (int i = currentIndex + 1; i < insertPositions.length; i++) {
                //当前需要插入广告的位置 小于 老list的数量，且当前位置 小于 拥有的广告 数量的情况下追加广告
                if (i < oldList.size() && i < adData.size() &&  insertPositions[i] < oldList.size()) {
                    currentIndex = i;
                    oldList.add(insertPositions[i], handlerData(adData.get(i)));
                    Tools.showLog("old_list addAd index:" + insertPositions[i]);
                }
            }
        }
        return oldList;
    }

    /**
     * Hook run on each ad map just before insertion. The base version returns the map unchanged.
     */
    public Map<String, String> handlerData(Map<String, String> data) {
        return data;
    }

    /**
     * True once any ad has been inserted since creation or the last refresh.
     */
    public boolean hasInserted() {
        return currentIndex != -1;
    }
    /**
     * 加载广告
     */
    public void loadAd(Context context, String adEvent, String id) {
        // Nothing loads unless the config allows the "gdt" source for this event. A configured id
        // wins, and the id argument is used only when the config gives null.
        if (AdConfigTools.getInstance().isShowAd(context, adEvent, "gdt")) {
            String gdtId = AdConfigTools.getInstance().getAdIdData(context, adEvent, "gdt");
            if (gdtId == null) {
                gdtId = id;
            }
            //加载广点通广告
            GdtAdTools.newInstance().loadNativeAD(context,gdtId, adCount, new GdtAdTools.GdtNativeCallback() {
                @Override
                public void onNativeLoad(List<NativeUnifiedADData> adList) {
                    mAdList = adList;
                    int count = adList.size();
                    Log.i("ListAdControl", "返回数据为：：" + count);
                    for (int i = 0; i < count; i++){
                        // Captured so the map built for ad i can later find the same SDK object in
                        // mAdList.
                        final int index = i;
                        GdtAdTools.newInstance().getNativeData(null, adList.get(i), GdtAdTools.newInstance().new AddAdView() {
                            @Override
                            public void addAdView(String desc, String title, String iconUrl, String imgUrl, View.OnClickListener onClickListener) {
                                Map<String, String> map = new HashMap<>();
                                map.put("index", String.valueOf(index));
                                map.put("name", title);
                                map.put("img", imgUrl);
                                map.put("info", desc);
                                map.put("burdens", desc);
                                map.put("isShow", "false");
                                map.put("adstyle", "gdt");
                                map.put("all_click", String.valueOf((int) (Math.random() * 1999 + 8000)) + "浏览");
                                map.put("clickImg", "ico2131099810");
                                map.put("isAd", "广告");
                                adData.add(map);
                            }
                        });
                    }
                    // The listener fires only when at least one ad came back. It must be set
                    // through setAdLoadCallBack before the load finishes.
                    if (loadCallback != null && count > 0) {
                        loadCallback.loadSucess();
                    }
                }

                @Override
                public void onADStatusChanged(NativeUnifiedADData nativeAD) {

                }

                @Override
                public void onNativeFail(NativeUnifiedADData nativeAD, String error) {
                    Log.i("ListAdControl", "onNativeFail：：" + error);
                }
            });
        }
    }

    /**
     * 广告数据点击事件
     */
    public void onAdClick(Map<String, String> data, View container) {
        // Rows without an "index" entry are not ads and are ignored. The index is parsed as an int
        // and used to look up mAdList.
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index"))) {
            return;
        }
        int index = Integer.parseInt(data.get("index"));
        //更新广点通广告事件
        if ("gdt".equals(data.get("adstyle"))) {
            if (mAdList.get(index) != null) {
                // The click reaches the SDK only for gdt ads and only when a container view is
                // given.
                if(null!=container) {
                    Log.i("ListAdControl","onclick");
                    GdtAdTools.newInstance().onAdClick(mAdList.get(index), container);
                }
            }
        }
    }
    /**
     * 广告展示接口，有些广告需要在 view显示时再绑定到view上
     */
    public void onAdShow(Map<String, String> data, View container) {
        if (!data.containsKey("index") || TextUtils.isEmpty(data.get("index"))) {
            return;
        }
        int index = Integer.parseInt(data.get("index"));
        //更新广点通广告事件
        if ("gdt".equals(data.get("adstyle"))) {
            if (mAdList.get(index) != null) {
                if(null!=container) {
                    Tools.showLog("onAdShow 000000");
                    // Marks the map as shown before binding, so the adapter can tell it has been
                    // displayed.
                    data.put("isShow", "true");
                    NativeAdContainer adContainer = container.findViewById(R.id.native_ad_container);
                    if(null!=adContainer) {
                        int childCount = adContainer.getChildCount();
                        // Runs only when the container has at least one child. The last child is
                        // removed only if it is an ImageView.
                        if (childCount - 1 > -1) {
                            View view = adContainer.getChildAt(childCount - 1);
                            if (view instanceof ImageView) {
                                adContainer.removeView(view);
                            }
                        }
                    }
                    List<View> clickList = new ArrayList<>();
                    clickList.add(container.findViewById(R.id.native_ad_click_view));
                    // Binds the SDK object to the ad container, with the click view as its
                    // clickable area. The after-bind callback then runs on the same row view.
                    mAdList.get(index).bindAdToView(container.getContext(), adContainer, null, clickList);
                    if(null!=afterBindCallback){
                        afterBindCallback.onAfterBindAdToView(container);
                    }
                }
            }
        }
    }
    /**
     * Destroys each non-null loaded ad. Calls before any ads have loaded do nothing.
     */
    public void onDestroy() {
        if (mAdList != null && !mAdList.isEmpty()) {
            for (NativeUnifiedADData nativeADData: mAdList) {
                if(nativeADData !=null){
                    nativeADData.destroy();
                }
            }
        }
    }
    /**
     * Resumes each non-null loaded ad, and likewise does nothing before any have loaded.
     */
    public void onResume() {
        if (mAdList != null && !mAdList.isEmpty()) {
            for (NativeUnifiedADData nativeADData: mAdList) {
                if(nativeADData !=null){
                    nativeADData.resume();
                }
            }
        }
    }



    public void setAdLoadCallBack(AdLoadCallBack callBack) {
        loadCallback = callBack;
    }
    /**
     * 广告绑定到view上后，需要做的事情
     */
    public interface OnAfterBindAdToViewCallback{
        void onAfterBindAdToView(View view);
    }
    public void setOnAfterBindAdToViewCallback(OnAfterBindAdToViewCallback afterBindCallback){
        this.afterBindCallback = afterBindCallback;
    }
}
