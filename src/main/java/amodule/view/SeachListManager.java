/*
 * Runs the keyword search result list and mixes native ads into it. search() stores the keyword
 * and starts a refresh. loadData() then fetches a page, appends it to dataList and hands the list
 * to ListAdControl, whose ad rows getView draws and routes differently from dish rows. Paging
 * state (currentPage, pageSize) and the load manager live on the host activity, so each request
 * reads and updates them there. Ads that arrive after the list re-run the merge through
 * refreshAdData().
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.tools.ToolsDevice;
import acore.widget.DownRefreshList;

import amodule.tools.ListAdControl;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;
import plug.basic.SubBitmapTarget;

import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

public class SeachListManager {

    /**
     * Host activity; it supplies loadManager, currentPage and pageSize, which loadData reads and
     * overwrites on every request.
     */
    private BaseActivity activity;
    private DownRefreshList listView;
    private AdapterSimple adapter;
    /**
     * Backing list of the adapter. It is filled by loadData and also passed to the ad control, so
     * dish rows and ad rows share it.
     */
    private ArrayList<Map<String, String>> dataList;
    private String keyword;
    private boolean autoLoad = true;

    /**
     * Told when a finished load leaves dataList empty, so the caller can switch to its no-result
     * view.
     */
    private OnSearchListListener listener;

    public interface OnSearchListListener { void searchNoData(); }

    private ListAdControl adControl;
    /**
     * List positions handed to ListAdControl for placing ads among the results.
     */
    private int[] adPositions = {3, 10, 19};
    /**
     * Statistics event id logged when a dish row is clicked.
     */
    private String searchTag = "ADa_search_result";

    public SeachListManager(BaseActivity activity, @NonNull OnSearchListListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView();
    }

    /**
     * Fetches one page for word: a refresh resets to page 1, otherwise the page number is advanced
     * before the request. An empty word only hides the progress bar and returns, so paging
     * callbacks fired before search() do nothing.
     */
    private void loadData(boolean isRefresh, String word) {
        if (TextUtils.isEmpty(word)) {
            activity.loadManager.hideProgressBar();
            return;
        }
        if (isRefresh) {
            activity.currentPage = 1;
        } else
            activity.currentPage += 1;

        // Called once with FLAG_OK and -1 counts before the request. It is called again with real
        // counts in the callback, whose return value becomes the new current page.
        activity.loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, activity.currentPage, dataList.size() == 0);

        String url = StringManager.searchDishUrl;
        String query = "?word=" + Uri.encode(word) + "&pg=" + activity.currentPage;
        ReqEncyptInternet.in().doGetEncypt(url + query, new InternetCallback(activity) {
            @Override
            public void loaded(int stateCode, String returnObj, Object binaryObj) {
                int loadCount = 0;
                // Codes at or above FLAG_OK count as success. On failure the list is left as it
                // was, loadCount stays 0, and the button update and refresh completion below still
                // run.
                if (stateCode >= UtilInternet.FLAG_OK) {
                    // The old results are dropped only once a refresh has actually succeeded, so a
                    // failed refresh keeps the previous list on screen.
                    if (isRefresh)
                        dataList.clear();
                    ArrayList<Map<String, String>> listMap = UtilString.getListMapByJson(binaryObj);
                    for (Map<String, String> map : listMap) {
                        // Appends a view label to the click count and a favorite label to the
                        // favorite count, for display. A missing key gives the text "null" before
                        // the label.
                        String allClick = map.get("all_click");
                        map.put("all_click", allClick + "浏览");
                        String favorites = map.get("favorites");
                        map.put("favorites", favorites + "收藏");
                    }
                    loadCount = listMap.size();
                    dataList.addAll(listMap);
                    if (dataList.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        // The merged list goes to the ad control with the refresh flag. Rows that
                        // end up carrying an index or isAd value are drawn as ads in getView.
                        adControl.getAdvertAndDishData(dataList, isRefresh);
                    } else listener.searchNoData();
                    // pageSize is learned from the first successful page that has rows. For
                    // example, a first page of 20 rows fixes it at 20 for later button updates,
                    // while an empty response leaves it at 0.
                    if (activity.pageSize == 0) {
                        activity.pageSize = listMap.size();
                    }
                    adapter.notifyDataSetChanged();
                }

                activity.currentPage = activity.loadManager.changeMoreBtn(stateCode, activity.pageSize, loadCount, activity.currentPage, dataList.size() == 0);
                listView.onRefreshComplete();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // The ad control owns ad loading, placement at adPositions, and ad show and click handling
        // for this list.
        adControl = new ListAdControl(adPositions);
        adControl.loadAd(activity, "searchID2", GdtAdTools.SEARCH_LIST_NATIVE);
        // Ads can arrive after results are already shown, so the list is merged again without the
        // refresh flag.
        adControl.setAdLoadCallBack(() -> refreshAdData());
        // After an ad is bound, the last child of the native ad container, if it is an ImageView,
        // is moved into the icon layout. It is rescaled to dp_12 high with its aspect kept: 40x20
        // params and dp_12 = 36 px give a width of 40*36/20 = 72.
        adControl.setOnAfterBindAdToViewCallback(new ListAdControl.OnAfterBindAdToViewCallback() {
            @Override
            public void onAfterBindAdToView(View convertView) {
                NativeAdContainer nativeAdContainer = convertView.findViewById(R.id.native_ad_container);
                if (null != nativeAdContainer) {
                    // True when the container has at least one child.
                    if (nativeAdContainer.getChildCount() - 1 > -1) {
                        View childAt = nativeAdContainer.getChildAt(nativeAdContainer.getChildCount() - 1);
                        RelativeLayout iconLayout = convertView.findViewById(R.id.native_ad_icon_layout);
                        if (childAt instanceof ImageView && iconLayout != null) {
                            nativeAdContainer.removeView(childAt);
                            int imgViewMaxHeight = Tools.getDimen(activity, R.dimen.dp_12);
                            int imgViewMaxWidth = childAt.getLayoutParams().width * imgViewMaxHeight / childAt.getLayoutParams().height;
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imgViewMaxWidth, imgViewMaxHeight);
                            iconLayout.addView(childAt, layoutParams);
                        }
                        iconLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        dataList = new ArrayList<Map<String, String>>();
        listView = activity.findViewById(R.id.seach_list);
        // Each key in from fills the view at the same index in to.
        String[] from = new String[]{"img", "name", "burdens", "all_click", "favorites"};
        int[] to = new int[]{R.id.a_search_result_img, R.id.a_search_result_name, R.id.a_search_result_message, R.id.a_search_result_look, R.id.a_search_result_fav};
        adapter = new AdapterSimple(listView, dataList, R.layout.a_search_result_item, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // The row map is captured so the click listener acts on this row even after the
                // view is recycled.
                final Map<String, String> data = dataList.get(position);
                View view = super.getView(position, convertView, parent);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String index = data.get("index");
                        String isAd = data.get("isAd");
                        // A row is a dish only when both index and isAd are empty. Dish clicks
                        // open the row's uri and log searchTag; all other rows go to the ad
                        // control.
                        if (TextUtils.isEmpty(index) && TextUtils.isEmpty(isAd)) {
                            AppCommon.openUrl(activity, data.get("uri"));
                            XHClick.mapStat(activity, searchTag, "页面点击量", "");
                        } else {
                            adControl.onAdClick(data, v);
                        }
                    }
                };
                view.setOnClickListener(clickListener);
                View clickView = view.findViewById(R.id.click_view);
                if (clickView != null)
                    clickView.setOnClickListener(clickListener);
                // 显示广告
                String index = data.get("index");
                String isAd = data.get("isAd");
                boolean isDish = TextUtils.isEmpty(index) && TextUtils.isEmpty(isAd);
                // The ad icon area shows only on ad rows and click_view only on dish rows, because
                // recycled views may have been either kind.
                view.findViewById(R.id.native_ad_icon_layout).setVisibility(isDish ? View.GONE : View.VISIBLE);
                if (!isDish) { // 广告
                    adControl.onAdShow(data, view);
                } else {
                    // On dish rows the ad click area also opens the dish.
                    final View adClickView = view.findViewById(R.id.native_ad_click_view);
                    adClickView.setOnClickListener(clickListener);
                }
                if (clickView != null)
                    clickView.setVisibility(isDish ? View.VISIBLE : View.GONE);
                return view;
            }
        };
        // The first listener loads the next page and the second refreshes. Both reuse the keyword
        // field, so they follow the last search() call.
        activity.loadManager.setLoading(listView, adapter, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false, keyword);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(true, keyword);
            }
        });
    }

    private void refreshAdData() {
        // Does nothing until results exist. Passing false keeps the current rows instead of
        // treating the merge as a new search.
        if (null != adControl && adapter != null && dataList != null && !dataList.isEmpty()) {
            adControl.getAdvertAndDishData(dataList, false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds a Glide bitmap target for a row image. The result is applied only while the
     * ImageView's tag still equals url, so a recycled view never receives another row's picture.
     */
    public SubBitmapTarget getTarget(final ImageView targetImageView, final String url, final int position) {
        return new SubBitmapTarget() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                ImageView imageView = targetImageView.getTag(R.string.tag).equals(url) ? targetImageView : null;
                if (imageView != null && bitmap != null) {
                    int bWidth = bitmap.getWidth();
                    // Crops from the top so the image keeps the ratio of dp_115 to the view width.
                    // E.g. a 1000 px view, dp_115 = 345 px and an 800 px bitmap give a height of
                    // 800*345/1000 = 276. A bitmap shorter than that is kept whole.
                    int view_width = ToolsDevice.getWindowPx(activity).widthPixels - Tools.getDimen(activity, R.dimen.dp_22);
                    int view_height = Math.min(bitmap.getHeight(), bWidth * Tools.getDimen(activity, R.dimen.dp_115) / view_width);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bWidth, view_height);
                    imageView.setImageBitmap(bitmap);
                }
            }
        };
    }


    /**
     * Hides only the result list; ad state and loaded rows are kept.
     */
    public void hind() {
        listView.setVisibility(View.GONE);
    }

    /**
     * Forwards lifecycle events to the ad control.
     */
    public void onDestroy() {
        if (adControl != null)
            adControl.onDestroy();
    }

    public void onResume() {
        if (adControl != null)
            adControl.onResume();
    }


    /**
     * Stores the keyword for later paging callbacks, moves the list to position 1, then loads the
     * first page.
     */
    public void search(String key) {
        keyword = key;
        listView.setSelection(1);
        loadData(true, keyword);
    }
}
