/*
 * Shows a paged list of recommended dishes with native ads mixed into it. onCreate builds the
 * views and then initList, which starts the ad load, sets up the adapter and hands the list to
 * loadManager with a load-more handler that calls loadPage. Each page response is formatted,
 * appended to dishList, and merged with ads through adControl.getAdvertAndDishData. The ad-success
 * callback does the same merge, so dishList is rebuilt whenever either side arrives. Rows that
 * have an "index" entry are treated as ads and rows without it as dishes, both for row height and
 * for click handling.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.tools.ListAdControl;
import amodule.tools.WeekListAdControl;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
 * 本周推荐菜品
 */
public class WeekDish extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private AdapterSimple adapter;
    /**
     * Takes the size of the first response that comes back as zero or more rows, and is rewritten
     * on later responses while it is still 0.
     */
    private int firstPageCount;
    private ArrayList<Map<String, String>> dishList = new ArrayList<>();
    /**
     * Last requested page number. loadPage increments it before each request and then replaces it
     * with the value changeMoreBtn returns.
     */
    private int page = 0;
    private String statKey = "ADa_weekpopular";
    private WeekListAdControl adControl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("本周推荐", 2, 0, 0, R.layout.a_week_dish);
        initViews();
        initList();
    }

    private void initViews() {
        listView = findViewById(R.id.listview);
        findViewById(R.id.back).setOnClickListener(this);
    }

    private void initList() {
        // loadSucess below dereferences adapter, which is only assigned further down in this
        // method, so the callback depends on firing after initList has finished.
        adControl = new WeekListAdControl(new int[]{3,7},2);
        adControl.loadAd(this, "weekID", GdtAdTools.WEEK_LIST_NATIVE);
        adControl.setAdLoadCallBack(new ListAdControl.AdLoadCallBack() {
            @Override
            public void loadSucess() {
                // Ads that arrive after some dishes are already loaded are merged into the current
                // list. The returned list replaces the field.
                dishList = adControl.getAdvertAndDishData(dishList, false);
                adapter.notifyDataSetChanged();
            }
        });
        adControl.setOnAfterBindAdToViewCallback(new ListAdControl.OnAfterBindAdToViewCallback() {
            @Override
            public void onAfterBindAdToView(View adView) {
                // Moves the container's last child, when it is an ImageView, into the small icon
                // layout and scales it to dp_12 height with its aspect ratio kept.
                NativeAdContainer mContainer = adView.findViewById(R.id.native_ad_container);
                if (mContainer != null) {
                    int index = mContainer.getChildCount() - 1;
                    if (index > -1) {
                        View mediaView = mContainer.getChildAt(mContainer.getChildCount() - 1);
                        RelativeLayout iconLayout = adView.findViewById(R.id.native_ad_icon_layout);
                        if ((mediaView instanceof ImageView) && iconLayout != null) {
                            mContainer.removeView(mediaView);
                            int height = Tools.getDimen(WeekDish.this, R.dimen.dp_12);
                            // Width scales with height: with layout params of 200×100 and dp_12
                            // resolving to 36 px, the width is 36*200/100 = 72.
                            int width = (height * mediaView.getLayoutParams().width / mediaView.getLayoutParams().height);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                            iconLayout.addView(mediaView, params);
                        }
                        // Made visible whenever the container has at least one child, even when no
                        // image was moved.
                        iconLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The key array and the id array pair up by position, so "name" fills item_name,
        // "collectionImg" fills item_favor_img, and so on. Their order must stay matched.
        adapter = new AdapterSimple(listView, dishList, R.layout.dish_item,
                new String[]{"name", "info", "img", "collection", "collectionImg", "browse", "browseImg"},
                new int[]{R.id.item_name, R.id.item_info, R.id.item_img,
                        R.id.item_favor, R.id.item_favor_img, R.id.item_look, R.id.item_look_img}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.findViewById(R.id.item_img_layout).getLayoutParams();
                // Dish rows get a fixed 190dp image height. Ad rows get a 16:9 height from the
                // screen width minus 40dp: a 1080 px width with dp_40 at 120 px gives 960*720/1280
                // = 540.
                if (TextUtils.isEmpty(dishList.get(position).get("index"))) {
                    layoutParams.height = Tools.getDimen(WeekDish.this, R.dimen.dp_190);
                } else {
                    int width = getWindowManager().getDefaultDisplay().getWidth();
                    int usableWidth = (width - Tools.getDimen(WeekDish.this, R.dimen.dp_40));
                    layoutParams.height = usableWidth * 720 / 1280;
                }
                //处理点击
                View.OnClickListener clicker = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens dish detail only when the row has neither "index" nor "isAd". Any
                        // other row is passed to the ad control as an ad click.
                        if (TextUtils.isEmpty(dishList.get(position).get("index")) && TextUtils.isEmpty(dishList.get(position).get("isAd"))) {
                            XHClick.mapStat(WeekDish.this, statKey, "页面点击量", "");
                            // 进入菜品详情
                            Intent intent = new Intent(WeekDish.this, DishDetail.class);
                            intent.putExtra("code", dishList.get(position).get("code"));
                            startActivity(intent);
                        } else {
                            adControl.onAdClick(dishList.get(position), v);
                        }

                    }
                };

                // The same listener goes on the whole row and on the ad click view, so a tap on
                // either leads to the same branch.
                view.setOnClickListener(clicker);
                view.findViewById(R.id.native_ad_click_view).setOnClickListener(clicker);

                // Ad rows report an impression each time they are bound. Dish rows hide the icon
                // layout, which matters because recycled views may have been ad rows. INVISIBLE
                // keeps its space.
                if (!TextUtils.isEmpty(dishList.get(position).get("index"))) {
                    adControl.onAdShow(dishList.get(position), view);
                } else {
                    view.findViewById(R.id.native_ad_icon_layout).setVisibility(View.INVISIBLE);
                }

                return view;
            }
        };
        loadManager.setLoading(listView, adapter, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //加载更多
                loadPage();
            }
        });
    }

    // 联网加载页码 每一页面
    private void loadPage() {
        // Updates the load-more button before the request, with -1 counts and the new page number.
        // The last argument is true while the list is still empty.
        loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, ++page, dishList.size() == 0);
        String childUrl = StringManager.weekDishUrl;
        String param = "size=10&page=" + page;
        ReqInternet.in().doPost(childUrl, param, new InternetCallback(this) {
            public void loaded(int flag, String loadInfo, Object loadObj) {
                int dataSize = 0;
                // Only a flag of 50 or more is treated as loaded data. Otherwise the list is
                // left as is and dataSize stays 0 for changeMoreBtn.
                if (flag >= UtilInternet.FLAG_OK) {
                    Log.i("zyj", "接口数据返回了。");
                    ArrayList<Map<String, String>> listData = UtilString.getListMapByJson(loadObj);
                    dataSize = listData.size();
                    for (int i = 0; i < dataSize; i++) {
                        Map<String, String> map = listData.get(i);
                        // Counts are turned into display text with a suffix, and the *Img keys get
                        // that same text. For example, browse "23456" becomes "2.3万浏览".
                        if (map.containsKey("browse") && !TextUtils.isEmpty(map.get("browse"))) {
                            map.put("browse", formatCount(map.get("browse")) + "浏览");
                            map.put("browseImg", map.get("browse"));
                        }
                        if (map.containsKey("collection") && !TextUtils.isEmpty(map.get("collection"))) {
                            map.put("collection", formatCount(map.get("collection")) + "收藏");
                            map.put("collectionImg", map.get("collection"));
                        }
                        dishList.add(map);
                    }

                    // Ads are merged again after the new page is appended, so ads are placed
                    // within the longer list.
                    dishList = adControl.getAdvertAndDishData(dishList, false);
                    adapter.notifyDataSetChanged();
                }
                loadManager.hideProgressBar();
                if (firstPageCount == 0) {
                    firstPageCount = dataSize;
                }
                // Passes the page's row count as both count arguments and keeps whatever page
                // number changeMoreBtn decides on.
                page = loadManager.changeMoreBtn(flag, dataSize, dataSize, page, dishList.size() == 0);
                Log.i("zyj","页面数据：："+page);
            }
        });
    }

    /**
     * Above 10000, the number is written as ten-thousands with one truncated decimal: 23456 gives
     * part0 = 2 and part1 = 3456/1000 = 3, so "2.3万". A value of exactly 10000 or less, empty text
     * or text that does not parse is returned unchanged.
     */
    private String formatCount(String countStr) {
        try {
            if (!TextUtils.isEmpty(countStr)) {
                int count = Integer.parseInt(countStr);
                if (count > 10000) {
                    int part0 = count / 10000;
                    int part1 = (count - part0 * 10000) / 1000;
                    countStr = part0 + "." + part1 + "万";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countStr;
    }

    @Override
    public void onClick(View v) {
        // Only the back button is wired to this listener.
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adControl is always set by onCreate before this runs.
        adControl.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adControl != null) {
            adControl.onResume();
        }
    }
}
