/*
 * Shows popular dishes in a two-column grid that grows one page at a time. initAdapter builds an
 * AdapterSimple subclass with its own getView and registers it with loadManager, giving loadMore
 * as the load action. Each loadMore call advances pageIndex, posts the page request, formats the
 * counts, appends the rows to dataList and refreshes the grid. loadManager.changeMoreBtn then
 * decides the next pageIndex. Tapping a cell opens DishDetail with that row's code.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.tools.ToolsDevice;
import acore.widget.GridViewWithHeaderAndFooter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 功能：热门菜页面
 */

public class HotDish extends BaseActivity implements View.OnClickListener {


    private GridViewWithHeaderAndFooter gridView;
    private ImageView gotopButton;//gotop按钮
    /**
     * Backs the adapter and is also read by the cell click handlers to find each dish code.
     */
    private ArrayList<Map<String, String>> dataList = new ArrayList<>();
    private AdapterSimple dishAdapter;

    /**
     * Holds the row count of the first response that returned any rows, since it is only assigned
     * while still zero.
     */
    private int firstPageSize;//获取第一页实际数目
    /**
     * Starts at 0 and is incremented before each request, so the first request asks for page 1.
     */
    private int pageIndex = 0;
    private String pageStatId = "ADa_daypopular";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity("热门推荐", 2, 0, 0, R.layout.a_hot_dish);

        initViews();
        initAdapter();

    }

    private void initViews() {
        findViewById(R.id.back).setOnClickListener(this);
        gridView = findViewById(R.id.gridview);
        // Grid item clicks do nothing; each cell's clickView carries the listener set in getView.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        gotopButton = findViewById(R.id.home_gotop);
        gotopButton.setOnClickListener(this);
        gotopButton.setVisibility(View.GONE);
        // 滑过第一行后显示回顶部
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The go-to-top button is visible whenever the first visible item is past position
                // 0.
                gotopButton.setVisibility(firstVisibleItem > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initAdapter() {
        // The key and id arrays pair name, img, browse and collection with title, image, browse
        // and count views; getView below makes the same bindings itself.
        dishAdapter = new AdapterSimple(gridView,
                dataList,
                R.layout.item_hot_gridview,
                new String[]{"name", "img", "browse", "collection"},
                new int[]{R.id.info_title, R.id.dish_img, R.id.info_browse, R.id.info_content}
        ) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.i("HotDish", "position:::" + position + ", convertView=" + convertView);

                Map<String, String> map = dataList.get(position);
                View view = null;
                ViewHolder viewHolder;
                // A new cell is inflated and its views are cached in a ViewHolder tag; recycled
                // cells reuse that holder.
                if (convertView == null) {
                    view = LayoutInflater.from(HotDish.this).inflate(R.layout.item_hot_gridview, null);
                    viewHolder = new ViewHolder();
                    viewHolder.rootView = view;
                    viewHolder.clickView = view.findViewById(R.id.click_view);
                    viewHolder.dishImage = view.findViewById(R.id.dish_img);
                    viewHolder.titleView = view.findViewById(R.id.info_title);
                    viewHolder.browseView = view.findViewById(R.id.info_browse);
                    viewHolder.collectionView = view.findViewById(R.id.info_content);
                    viewHolder.dishLayout = view.findViewById(R.id.dish_layout);
                    view.setTag(viewHolder);

                    // A row with both "index" and "isAd" set is marked isShow "false", and only
                    // when its cell is freshly inflated.
                    if (!TextUtils.isEmpty(dataList.get(position).get("index")) && !TextUtils.isEmpty(dataList.get(position).get("isAd"))) {
                        map.put("isShow", "false");
                    }
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                    view = convertView;
                }

                setViewImage(viewHolder.dishImage, map.get("img"));
                setViewText(viewHolder.titleView, map.get("name"));
                setViewText(viewHolder.browseView, map.get("browse"));
                setViewText(viewHolder.collectionView, map.get("collection"));

                // Height of one of two columns with three 15dp gaps: on a 1080 px screen with 15dp
                // = 45 px, (1080 - 135) / 2 = 472 px.
                int imageSize = (ToolsDevice.getWindowPx(HotDish.this).widthPixels
                        - Tools.getDimen(HotDish.this, R.dimen.dp_15) * 3) / 2;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageSize);
                viewHolder.dishLayout.setLayoutParams(params);

                // The listener is rebuilt on every bind and captures position, so a recycled cell
                // opens the dish of the row it shows now.
                View.OnClickListener onClickListener = (v) -> {

                    XHClick.mapStat(HotDish.this, pageStatId, "页面点击量", "");
                    Intent intent = new Intent(HotDish.this, DishDetail.class);
                    intent.putExtra("code", dataList.get(position).get("code"));
                    startActivity(intent);

                };

                viewHolder.clickView.setOnClickListener(onClickListener);

                return view;
            }
        };

        // The click action given to loadManager is loadMore, so every fetch of data goes through
        // it.
        loadManager.setLoading(gridView, dishAdapter, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadMore();
            }
        });

    }


    private void loadMore() {

        int pageSize = 10;
        pageIndex++;

        // Before the request, changeMoreBtn receives FLAG_OK, -1 counts, the new pageIndex and
        // whether the list is still empty.
        loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, pageIndex, dataList.size() == 0);
        String url = StringManager.dayDishUrl;
        // Form-encoded paging parameters, e.g. "size=10&page=1" for the first call.
        String pagePragms = "size=" + pageSize + "&page=" + pageIndex;
        ReqInternet.in().doPost(url, pagePragms, new InternetCallback(this) {
            @Override
            public void loaded(int flag, String url, Object returnObj) {
                // dataSize stays 0 when the request fails, and that value is what reaches
                // changeMoreBtn.
                int dataSize = 0;
                if (flag >= UtilInternet.FLAG_OK) {//处理加载到的数据
                    ArrayList<Map<String, String>> listinfos = UtilString.getListMapByJson(returnObj);
                    dataSize = listinfos.size();
                    for (int i = 0; i < dataSize; i++) {
                        Map<String, String> infosMap = listinfos.get(i);
                        if (infosMap.containsKey("browse") && !TextUtils.isEmpty(infosMap.get("browse"))) {
                            // Counts get a suffix, e.g. "25000" becomes "2.5万浏览"; the Img key
                            // copies the formatted label, not the raw number.
                            infosMap.put("browse", formatCount(infosMap.get("browse")) + "浏览");
                            infosMap.put("browseImg", infosMap.get("browse"));
                        }
                        if (infosMap.containsKey("collection") && !TextUtils.isEmpty(infosMap.get("collection"))) {
                            infosMap.put("collection", formatCount(infosMap.get("collection")) + "收藏");
                            infosMap.put("collectionImg", infosMap.get("collection"));
                        }
                        dataList.add(infosMap);
                    }
                    dishAdapter.notifyDataSetChanged();
                }
                loadManager.hideProgressBar();

                if (firstPageSize == 0) {
                    firstPageSize = dataSize;
                }
                // pageIndex takes whatever changeMoreBtn returns, and the next loadMore increments
                // from that value.
                pageIndex = loadManager.changeMoreBtn(flag, dataSize, dataSize, pageIndex, dataList.size() == 0);
            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.home_gotop:
                // Hides the button and jumps to the first cell; the scroll listener keeps the
                // button hidden while position 0 is first.
                gotopButton.setVisibility(View.GONE);
                gridView.setSelection(0);

                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Same rule as in DishDetail: 10001 gives 1 and (10001-10000)/1000 = 0, so "1.0万"; 9999, empty
     * text and unparsable text are returned as they are.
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

    /**
     * Caches the view lookups of a cell, so recycled cells skip findViewById.
     */
    class ViewHolder {
        View rootView;
        View clickView;
        ImageView dishImage;
        TextView titleView;
        TextView browseView;
        TextView collectionView;
        RelativeLayout dishLayout;
    }
}
