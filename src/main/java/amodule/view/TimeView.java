/*
 * Shows a paged list of recipes for one meal time, fetched by POST with timeType and page, with
 * native ads mixed into the rows. setTimeData must run first: it stores the host TimeDish, finds
 * the list and borrows the host's load manager, all of which initData needs. initData builds the
 * row adapter and, on its first call only, sets up the ad control and the load manager callbacks
 * that drive setRequest. setRequest fills the shared dataList and asks the ad control to merge ads
 * in. The adapter sends each click either to the dish detail screen or to the ad control.
 */
package amodule.view;

import acore.Logic.load.LoadManager;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.widget.DownRefreshList;

import amodule.activity.DishDetail;
import amodule.activity.TimeDish;
import amodule.tools.ListAdControl;
import amodule.tools.WeekListAdControl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 按餐时（早/午/晚）展示菜谱列表的子view
 */
public class TimeView extends RelativeLayout {
    /**
     * Item count of the first response, recorded only while it is still zero.
     */
    private int pageSize;
    private TimeDish timeDish;
    private DownRefreshList listView;
    private AdapterSimple adapter;
    private LoadManager loadManager;
    private WeekListAdControl adControl;

    /**
     * Stays -1 until setTimeData; it is sent as the timeType request parameter, and values 1 to 3
     * also pick the stats tab name.
     */
    private int timeType = -1;
    /**
     * Set at the end of the first initData, so ad loading and load manager wiring happen only
     * once.
     */
    private boolean isInited = false;
    private int page = 0;
    /**
     * Rows shared by the adapter, the request callback and the ad control; ad rows are told apart
     * by a non-empty "index" or "isAd" value.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<>();
    private String statTag = "ADa_dishrecommend";
    private String tabName = "";

    public TimeView(Context context) {
        super(context);
        initLayout(context);
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public TimeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a_time_fragment, this, true);
    }


    /**
     * Reads timeDish, so it only works after setTimeData has stored it.
     */
    private void initViews() {
        listView = findViewById(R.id.refresh_listView);
        loadManager = timeDish.loadManager;
    }

    /**
     * A refresh restarts at page 1; loading more moves on one page, for example from 1 to 2.
     */
    private void setRequest(final boolean isRefresh) {
        if (isRefresh)
            page = 1;
        else
            page++;
        // Before the request the load manager gets counts of -1, plus whether the list is still
        // empty.
        loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, page, dataList.size() == 0);
        String url = StringManager.dishListsUrl;
        String params = "timeType=" + timeType + "&page=" + page;
        ReqInternet.in().doPost(url, params, new InternetCallback(timeDish) {
            @Override
            public void loaded(int flag, String msg, Object data) {
                // Load state is closed on every response, whether it succeeded or failed.
                loadManager.loadOver(flag, 1, true);
                int num = 0;
                if (flag >= UtilInternet.FLAG_OK) {
                    if (isRefresh)
                        dataList.clear();
                    ArrayList<Map<String, String>> list = UtilString.getListMapByJson(data);
                    num = list.size();
                    for (int j = 0; j < list.size(); j++) {
                        dataList.add(list.get(j));
                    }
                    // Ads are merged in again after each page, so they keep their places among the
                    // new dish rows.
                    dataList = adControl.getAdvertAndDishData(dataList, isRefresh);

                    adapter.notifyDataSetChanged();
                    // After a refresh the list jumps to position 1, not 0.
                    if (isRefresh)
                        listView.setSelection(1);
                }
                loadManager.hideProgressBar();
                if (pageSize == 0) {
                    pageSize = num;
                }
                // The load manager returns the page to use next, given this response's flag and
                // item count.
                page = loadManager.changeMoreBtn(flag, num, num, page, dataList.size() == 0);
                listView.onRefreshComplete();
            }
        });
    }


    public void initData() {
        // Binds the keys name, info, img, favorites, favorImg, all_click and clickImg, in that
        // order, to the row views of dish_item.
        adapter = new AdapterSimple(listView, dataList, R.layout.dish_item, new String[]{"name", "info", "img", "favorites", "favorImg", "all_click", "clickImg"}, new int[]{R.id.item_name, R.id.item_info, R.id.item_img, R.id.item_favor, R.id.item_favor_img, R.id.item_look, R.id.item_look_img}) {
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                RelativeLayout photoLayout = view.findViewById(R.id.item_img_layout);
                LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) photoLayout.getLayoutParams();
                // Dish rows get a fixed dp_190 image height. Ad rows get a 16:9 height from the
                // screen width minus dp_40: for a 1080 px screen and 120 px, (1080-120)*720/1280 =
                // 540 px.
                if (TextUtils.isEmpty(dataList.get(position).get("index"))) {
                    imgParams.height = Tools.getDimen(timeDish, R.dimen.dp_190);
                } else {
                    imgParams.height = (timeDish.getWindowManager().getDefaultDisplay().getWidth() - Tools.getDimen(timeDish, R.dimen.dp_40)) * 720 / 1280;
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only rows with neither "index" nor "isAd" count as dishes; they log a
                        // stats click and open DishDetail with the row's "code".
                        if (TextUtils.isEmpty(dataList.get(position).get("index")) && TextUtils.isEmpty(dataList.get(position).get("isAd"))) {
                            XHClick.mapStat(timeDish, statTag, tabName, "页面点击量");

                            Intent intent = new Intent(timeDish, DishDetail.class);
                            intent.putExtra("code", dataList.get(position).get("code"));
                            timeDish.startActivity(intent);
                        } else {
                            adControl.onAdClick(dataList.get(position), view);
                        }
                    }
                };
                view.setOnClickListener(onClickListener);
                // The ad click view gets the same listener, so a tap on it follows the same
                // dish-or-ad rule.
                View adIconView = view.findViewById(R.id.native_ad_click_view);
                adIconView.setOnClickListener(onClickListener);
                // Each time an ad row is bound, the ad control is told it was shown and the ad
                // icon area is made visible.
                if (!TextUtils.isEmpty(dataList.get(position).get("index"))) {
                    adControl.onAdShow(dataList.get(position), view);
                    view.findViewById(R.id.native_ad_icon_layout).setVisibility(VISIBLE);
                } else {
                    view.findViewById(R.id.native_ad_icon_layout).setVisibility(GONE);
                }
                return view;
            }
        };
        if (!isInited) {
            adControl = new WeekListAdControl(new int[]{3, 7}, 2);
            adControl.loadAd(timeDish, "timeID", GdtAdTools.TIME_LIST_NATIVE);
            adControl.setAdLoadCallBack(new ListAdControl.AdLoadCallBack() {
                // Ads can arrive after the dishes have loaded, so the list is merged again without
                // a refresh and redrawn.
                @Override
                public void loadSucess() {
                    dataList = adControl.getAdvertAndDishData(dataList, false);
                    adapter.notifyDataSetChanged();
                }
            });
            adControl.setOnAfterBindAdToViewCallback(new ListAdControl.OnAfterBindAdToViewCallback() {
                @Override
                public void onAfterBindAdToView(View adView) {
                    // Moves the last child of the ad container, if it is an ImageView, into the
                    // icon layout. It is scaled to dp_12 high with its aspect ratio kept: a 40x20
                    // icon at 36 px high becomes 72 px wide.
                    FrameLayout nativeAdContainer = adView.findViewById(R.id.native_ad_container);
                    if (nativeAdContainer != null) {
                        int last = nativeAdContainer.getChildCount() - 1;
                        if (last > -1) {
                            View childIcon = nativeAdContainer.getChildAt(last);
                            RelativeLayout adIconLayout = adView.findViewById(R.id.native_ad_icon_layout);
                            if (childIcon instanceof ImageView && adIconLayout != null) {
                                nativeAdContainer.removeView(childIcon);
                                int height = Tools.getDimen(timeDish, R.dimen.dp_12);
                                int width = childIcon.getLayoutParams().width * height / childIcon.getLayoutParams().height;
                                adIconLayout.addView(childIcon, new RelativeLayout.LayoutParams(width, height));
                            }
                        }
                    }
                }
            });
            loadManager.showProgressBar();
            // The first listener loads the next page and the second reloads from page 1.
            loadManager.setLoading(listView, adapter, true, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequest(false);
                }
            }, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRequest(true);
                }
            });
            isInited = true;
        }
    }

    /**
     * Does nothing before initData has created the ad control.
     */
    public void onDestroy() {
        if (adControl != null) {
            adControl.onDestroy();
        }
    }

    /**
     * Does nothing before initData has created the ad control, like onDestroy.
     */
    public void onResume() {
        if (adControl != null) {
            adControl.onResume();
        }
    }


    /**
     * Must be called before initData. A timeType other than 1, 2 or 3 leaves tabName empty in the
     * stats events.
     */
    public void setTimeData(TimeDish timeDish, int timeType) {
        this.timeDish = timeDish;
        this.timeType = timeType;

        initViews();
        switch (timeType) {
            case 1:
                tabName = "早餐tab";
                break;
            case 2:
                tabName = "午餐tab";
                break;
            case 3:
                tabName = "晚餐tab";
                break;
            default:
                break;
        }
    }
}
