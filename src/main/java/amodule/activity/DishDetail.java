/*
 * Shows the detail page for the dish whose code arrives in the "code" extra, or closes at once if
 * that extra is empty. onCreate sets up the ad control, the header and the list, then requests the
 * dish by code; the first record returned becomes dishInfo and bindDishData draws it. bindDishData
 * fills stepList with step rows and a closing remark row, records the dish in the history table,
 * and starts a worker thread that builds recommendation rows and merges ads into them. The worker
 * then signals uiHandler, which appends those rows to stepList and refreshes the adapter on the
 * main thread. favData exists only after bindDishData has run, and the header's favourite
 * callbacks depend on it.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.tools.FavorManager;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.adapter.AdapterDishDetail;
import amodule.db.UserFavHistoryData;
import amodule.db.UserFavHistorySqlite;
import amodule.tools.DishListAdControl;
import amodule.tools.ListAdControl;
import amodule.view.DishDeailHead;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqEncyptInternet;

import third.ad.tools.GdtAdTools;
import third.share.BarShare;
import third.share.ShareTools;
import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

public class DishDetail extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    /**
     * stepList is the adapter's backing list: step rows first, then one "other" remark row, then
     * the recommendations appended by uiHandler; recommendList is filled on the worker thread.
     */
    private ArrayList<Map<String, String>> stepList, recommendList;
    private AdapterDishDetail dishAdapter;
    private String dishCode;
    private Map<String, String> dishInfo;
    /**
     * Both tables are opened in bindDishData, so they stay null until a load succeeds.
     */
    private UserFavHistorySqlite historySqlite, favSqlite;
    /**
     * Favourite record for dishCode, also written to history; onFave stores the inserted row id in
     * it and unFave deletes by that id.
     */
    private UserFavHistoryData favData;
    private DishDeailHead headView;
    private DishListAdControl adControl;
    /**
     * Created in loadDishData, which runs from onCreate, so its messages are handled on the main
     * thread.
     */
    private Handler uiHandler;

    /**
     * Page id passed to every XHClick.mapStat call on this screen.
     */
    private String pageStatId = "ADa_dish_detail";

    @Override
    protected void onResume() {
        super.onResume();
        if (adControl != null) {
            adControl.onResume();
        }
        // 从"去解锁"(去评分)回来时，按离开的时间解锁收藏
        FavorManager.getInstance().checkFavorUnlock(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adControl is still null when onCreate returned early for a missing code, and onDestroy
        // runs in that case too.
        if (adControl != null) {
            adControl.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dishCode = getIntent().getStringExtra("code");
        // Without a code nothing can be requested, so the page shows a toast and closes, and the
        // return skips the rest of the setup.
        if (TextUtils.isEmpty(dishCode)) {
            Tools.showToast(this, "数据展示异常");
            finish();
            return;
        }

        initActivity("", 2, 0, R.layout.a_title_bar, R.layout.a_dish_detail);

        // The lists must exist before initView, because the adapter is built on stepList.
        stepList = new ArrayList<>();
        recommendList = new ArrayList<>();
        // initAd runs before initView so that adControl exists when it is handed to the adapter.
        initAd();
        initView();
        loadDishData();
    }

    //拉取数据
    private void loadDishData() {
        // The message content is ignored: any message appends recommendList to stepList and
        // refreshes the list. Doing this here keeps every change to stepList on the thread the
        // adapter reads it from.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                stepList.addAll(recommendList);
                dishAdapter.notifyDataSetChanged();
            }
        };

        loadManager.showProgressBar();
        String url = StringManager.dishInfoUrl + "?code=" + dishCode;
        ReqEncyptInternet.in().doGetEncypt(url,
                new InternetCallback(this) {

                    @Override
                    public void loaded(int flag, String url, final Object returnObj) {
                        // On success only the first parsed record is used; an empty result or a
                        // failed request shows a toast (the response text on failure) and closes
                        // the page.
                        if (flag >= UtilInternet.FLAG_OK) {
                            ArrayList<Map<String, String>> dishList = UtilString.getListMapByJson(returnObj);
                            if (dishList.size() > 0) {
                                dishInfo = dishList.get(0);
                                bindDishData();
                                // The list becomes visible and the progress bar is hidden only
                                // after the data has been bound.
                                listView.setVisibility(View.VISIBLE);
                                loadManager.hideProgressBar();
                            } else {
                                Tools.showToast(DishDetail.this, "数据展示异常");
                                finish();
                            }
                        } else {
                            Tools.showToast(DishDetail.this, String.valueOf(returnObj));
                            finish();
                        }
                    }
                });
    }

    /**
     * Counts above 10000 become ten-thousands with one truncated decimal digit and a trailing 万,
     * e.g. "123456" gives 12 and (123456-120000)/1000 = 3, so "12.3万". 10000 and below, empty
     * text, or text that does not parse as an int are returned unchanged.
     */
    private String formatCount(String countStr) {
        try {
            if (!TextUtils.isEmpty(countStr)) {
                int count = Integer.parseInt(countStr);
                if (count > 10000) {
                    countStr = (count / 10000) + "." + ((count - (count / 10000) * 10000) / 1000) + "万";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return countStr;
    }

    //初始化广告view
    private void initAd() {
        adControl = new DishListAdControl(new int[]{0, 5}, 2);
        adControl.loadAd(this, "dishDetailID", GdtAdTools.DISH_DETAIL_LIST_NATIVE);
        // After an ad is bound, this moves the container's last child, if it is an ImageView, into
        // the icon layout. The view is resized to 12dp high with its aspect ratio kept, e.g. a 36
        // px height and original params of 60x30 give a width of 36*60/30 = 72. The multiplication
        // comes before the division so little precision is lost.
        adControl.setOnAfterBindAdToViewCallback(new ListAdControl.OnAfterBindAdToViewCallback() {
            @Override
            public void onAfterBindAdToView(View adView) {
                //修改广告判断标识图片的位置(原为广告图片位置)
                NativeAdContainer adContainerView = adView.findViewById(R.id.native_ad_container);
                if (adContainerView != null) {
                    // imgIndex is -1 when the container has no children, so nothing is moved in
                    // that case.
                    int imgIndex = adContainerView.getChildCount() - 1;
                    if (imgIndex > -1) {
                        View adLogoView = adContainerView.getChildAt(adContainerView.getChildCount() - 1);
                        RelativeLayout logoContainerView = adView.findViewById(R.id.native_ad_icon_layout);
                        if (adLogoView instanceof ImageView && null != logoContainerView) {
                            adContainerView.removeView(adLogoView);
                            int logoHeight = Tools.getDimen(DishDetail.this, R.dimen.dp_12);
                            int logoWidth = logoHeight * adLogoView.getLayoutParams().width / adLogoView.getLayoutParams().height;
                            logoContainerView.addView(adLogoView, new RelativeLayout.LayoutParams(logoWidth, logoHeight));
                        }
                    }
                }
            }
        });
    }

    private void initView() {

        ImageView img_share = findViewById(R.id.righ_img);
        img_share.setImageResource(R.drawable.i_bar_share);
        img_share.setOnClickListener(this);
        img_share.setVisibility(View.VISIBLE);

        //底部的分享
        findViewById(R.id.a_dish_detail_share).setOnClickListener(this);

        //返回top
        findViewById(R.id.a_dish_detail_gotop).setOnClickListener(this);

        //head相关
        headView = new DishDeailHead(this, new DishDeailHead.OnDishDetailListener() {
            // Marks favData as favourite and inserts it. The id is kept only when the returned row
            // id is not negative.
            @Override
            public void onFave() {
                Tools.showToast(DishDetail.this, "收藏成功");
                XHClick.mapStat(DishDetail.this, pageStatId, "收藏", "收藏");
                favData.setDsIsFav(true);
                int rowId = favSqlite.insert(favData);
                if (rowId > -1) {
                    favData.setDsId(String.valueOf(rowId));
                }
            }

            @Override
            public void unFave() {
                Tools.showToast(DishDetail.this, "已取消");
                XHClick.mapStat(DishDetail.this, pageStatId, "收藏", "取消收藏");
                // Deletes by the row id held in favData, which onFave stores after inserting.
                favSqlite.deleteById(Integer.parseInt(favData.getDsId()));
            }
        });

        final View quikView = findViewById(R.id.a_dish_detail_quiklayout);
        listView = findViewById(R.id.a_dish_detail_listview);
        // The header is added before setAdapter, which ListView required on older platform
        // versions.
        listView.addHeaderView(headView.getHeadView());
        dishAdapter = new AdapterDishDetail(listView, this, stepList);
        // The adapter gets the ad control so that it can render the ad rows merged into the data.
        dishAdapter.setADContorl(adControl);
        listView.setAdapter(dishAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the header, so the quick-action layout shows once the header is no
                // longer the first visible item.
                if (firstVisibleItem >= 1) {
                    quikView.setVisibility(View.VISIBLE);
                } else {
                    quikView.setVisibility(View.GONE);
                }
            }
        });
    }

    //分享菜谱
    private void shareDish(String middleStr, String statId) {

        // The stat label is the caller's statId; the share itself always carries the app name, a
        // fixed text and the download page link.
        XHClick.mapStat(this, pageStatId, statId, "");
        BarShare share = new BarShare(this, middleStr, statId);
        share.setShare(BarShare.SHARE_IMAGE, getResources().getString(R.string.app_name), "我用过的最好用的精品菜谱app，点击下载吧~", "", StringManager.downloadPageUrl);
        share.openShare();
    }

    private void bindDishData() {

        ((TextView) findViewById(R.id.title)).setText(dishInfo.get("name"));
        historySqlite = new UserFavHistorySqlite(this, UserFavHistorySqlite.TABLE_HISTORY_DISH, UserFavHistorySqlite.HISTORY_VERSION, 50);
        favSqlite = new UserFavHistorySqlite(this, UserFavHistorySqlite.TABLE_FAV_DISH, UserFavHistorySqlite.FAV_VERSION);
        // The stored favourite record is reused, and its code, image and name are refreshed from
        // the response before it is written.
        favData = favSqlite.getDataByCode(dishCode);
        favData.setDsCode(dishCode);
        favData.setDsImg(dishInfo.get("img"));
        favData.setDsName(dishInfo.get("name"));
        // Deleting by code before inserting leaves one history row per dish however often it is
        // opened.
        historySqlite.deleteByCode(dishCode);
        historySqlite.insert(favData);

        //设置头部
        headView.setData(dishInfo, favData.getDsIsFav());
        // Step rows are added synchronously, so they are already in stepList before the worker
        // appends recommendations behind them.
        addDetailItems();
        // Worker thread: it waits one second, loads recommendations from Config with a count
        // argument of 10, and reformats each row for the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                recommendList.addAll(Config.getConfig().getDishRec(DishDetail.this, 10));
                for (Map<String, String> tempMap : recommendList) {
                    String favorites = tempMap.get("favorites");
                    String allClicks = tempMap.get("all_click");
                    // The icon keys are set only when the raw count is non-empty. This check runs
                    // before the counts are reformatted below.
                    tempMap.put("favorImg", TextUtils.isEmpty(favorites) ? "" : "ico2131099811");
                    tempMap.put("clickImg", TextUtils.isEmpty(allClicks) ? "" : "ico2131099810");
                    tempMap.put("favorites", formatCount(favorites));
                    tempMap.put("all_click", formatCount(allClicks));
                    // dataStyle tells the adapter the row type: "recommen" here, "step" for steps
                    // and "other" for the remark row.
                    tempMap.put("dataStyle", "recommen");
                    String info = tempMap.get("info");
                    // Info text longer than 25 characters is cut to 25 and gets "...", so a
                    // 30-character text becomes 28 characters.
                    if (!TextUtils.isEmpty(info) && info.length() > 25) {
                        tempMap.put("info", info.substring(0, 25) + "...");
                    }
                }

                // The list returned by adControl, with ads merged in, replaces recommendList
                // before the main thread appends it.
                recommendList = adControl.getAdvertAndDishData(recommendList, true);
                uiHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    //添加详情项目
    private void addDetailItems() {
        // The remark row is always appended after the steps, even when "makes" yields no steps.
        Map<String, String> itemMap = new HashMap<>();
        itemMap.put("dataStyle", "other");
        itemMap.put("remark", dishInfo.get("remark"));
        ArrayList<Map<String, String>> stepArray = UtilString.getListMapByJson(dishInfo.get("makes"));
        if (stepArray != null && stepArray.size() > 0) {
            int len = stepArray.size();
            for (int k = 0; k < len; k++) {
                Map<String, String> step = stepArray.get(k);
                step.put("dataStyle", "step");
                stepList.add(step);
            }
        }
        stepList.add(itemMap);
    }

    //分享到第三方
    private void showShare(String source) {

        // Shares straight to the platform named by source, with the app name, a fixed text and the
        // download URL with the app name appended.
        ShareTools.getBarShare(this).showSharePlatform(
                getResources().getString(R.string.app_name),
                "我用过的最好用的精品菜谱app，点击下载吧~",
                ShareTools.SHARE_IMAGE,
                "",
                StringManager.downloadPageUrl + getResources().getString(R.string.app_name),
                source,
                "",
                "");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The top bar and bottom share buttons both open the share bar and differ only in
            // their stat label; the three platform ids share directly.
            case R.id.righ_img:
                shareDish("分享成功", "顶部分享");
                break;
            case R.id.a_dish_detail_share:
                shareDish("分享成功", "右下角分享按钮");
                break;
            case R.id.a_dish_detail_share_quan:
                XHClick.mapStat(this, pageStatId, "底部分享", "朋友圈");
                showShare(ShareTools.MOMENTS);
                break;
            case R.id.a_dish_detail_share_qq:
                XHClick.mapStat(this, pageStatId, "底部分享", "QQ");
                showShare(ShareTools.QQ);
                break;
            case R.id.a_dish_detail_share_weixin:

                XHClick.mapStat(this, pageStatId, "底部分享", "微信好友");
                showShare(ShareTools.WEIXIN);
                break;
            case R.id.a_dish_detail_gotop:
                XHClick.mapStat(this, pageStatId, "回顶部", "");
                // Position 0 is the header, so this returns to the top of the page.
                listView.setSelection(0);
                break;
        }
    }
}
