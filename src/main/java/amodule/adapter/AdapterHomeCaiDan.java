/*
 * Adapts the home menu list: rows with a non-empty "index" show as HomeCaiDanView and all others
 * as HomeNormalView, each given its map and adapter position. The constructor also takes over the
 * ListView's scroll listener, so every scroll event reports the first visible position to the
 * HomeAdapterCallBack. That callback may be set at any time afterwards.
 */
package amodule.adapter;

import amodule.view.HomeCaiDanView;
import amodule.view.HomeNormalView;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 首页精品菜单列表：菜单行用HomeNormalView(点击打开菜单详情)，广告行(带"index")用HomeCaiDanView。
 * 列表滚动时把第一个可见项的位置回调给页面。
 */
public class AdapterHomeCaiDan extends BaseAdapter {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;

    private Context context;
    private List<Map<String, String>> data;
    private HomeAdapterCallBack callBack;

    public AdapterHomeCaiDan(ListView listView, Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
        // setOnScrollListener replaces any listener already on the list, so a scroll listener set
        // before this constructor stops receiving events.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The callback field is read on each scroll, so events that arrive before
                // setHomeAdapterCallBack are simply dropped.
                if (callBack != null) {
                    callBack.getPosition(firstVisibleItem);
                }
            }
        });
    }

    public void setHomeAdapterCallBack(HomeAdapterCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Map<String, String> getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * 和HomeAdControl一样，"index"不为空的是广告
     */
    @Override
    public int getItemViewType(int position) {
        // A missing key and an empty string both count as a normal row; for example {"index": "3"}
        // is an ad row and {"index": ""} is not.
        return TextUtils.isEmpty(data.get(position).get("index")) ? TYPE_NORMAL : TYPE_AD;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = data.get(position);
        if (getItemViewType(position) == TYPE_AD) {
            HomeCaiDanView adView = convertView instanceof HomeCaiDanView ? (HomeCaiDanView) convertView : new HomeCaiDanView(context);
            adView.setData(map);
            // The position given here is the adapter position, which does not count list headers,
            // unlike the value the scroll callback reports.
            adView.setPosition(position);
            return adView;
        }
        HomeNormalView normalView = convertView instanceof HomeNormalView ? (HomeNormalView) convertView : new HomeNormalView(context);
        normalView.setData(map);
        normalView.setPosition(position);
        return normalView;
    }

    /**
     * 列表滚动回调
     */
    public interface HomeAdapterCallBack {
        /**
         * @param firstVisibleItem 第一个可见项(含列表头)的位置
         */
        void getPosition(int firstVisibleItem);
    }
}
