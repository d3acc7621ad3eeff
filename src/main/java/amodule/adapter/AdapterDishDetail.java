/*
 * Feeds a ListView of recipe-detail rows, choosing one of three recycled custom views for each row
 * by the map's "dataStyle" and handing the view its map through setData. Recommendation rows are
 * also given whatever DishListAdControl was last set through setADContorl.
 */
package amodule.adapter;

import amodule.tools.DishListAdControl;
import amodule.view.DishOtherView;
import amodule.view.DishRecommendView;
import amodule.view.DishStepView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;
import java.util.Map;

/**
 * 菜谱详情列表：按"dataStyle"选行的样式，"step"是做法步骤，"other"是贴士和分享，
 * 其它(推荐菜谱"recommen"和插入的广告)是推荐行，广告的展示和点击交给广告控制器。
 */
public class AdapterDishDetail extends BaseAdapter {

    private static final int TYPE_STEP = 0;
    private static final int TYPE_OTHER = 1;
    private static final int TYPE_RECOMMEND = 2;

    private Context context;
    private List<Map<String, String>> data;
    private DishListAdControl adControl;

    /**
     * @param listView 使用这个adapter的列表
     */
    public AdapterDishDetail(ListView listView, Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    public void setADContorl(DishListAdControl adControl) {
        this.adControl = adControl;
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
        // ListView keeps one recycle pool per type, so this count must equal the number of
        // distinct values getItemViewType can return (0 to 2).
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String dataStyle = data.get(position).get("dataStyle");
        if ("step".equals(dataStyle)) {
            return TYPE_STEP;
        } else if ("other".equals(dataStyle)) {
            return TYPE_OTHER;
        }
        // Anything other than "step" or "other", including a missing dataStyle, lands here, so ad
        // rows and "recommen" rows share the recommendation view.
        return TYPE_RECOMMEND;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Map<String, String> map = data.get(position);
        switch (getItemViewType(position)) {
            case TYPE_STEP:
                // The instanceof checks keep a recycled view of another kind from being reused;
                // when the view does not match, a new one is built.
                DishStepView stepView = convertView instanceof DishStepView ? (DishStepView) convertView : new DishStepView(context);
                stepView.setData(map);
                return stepView;
            case TYPE_OTHER:
                DishOtherView otherView = convertView instanceof DishOtherView ? (DishOtherView) convertView : new DishOtherView(context);
                otherView.setData(map);
                return otherView;
            default:
                DishRecommendView recommendView = convertView instanceof DishRecommendView ? (DishRecommendView) convertView : new DishRecommendView(context);
                // The control must be set before setData, which hands ad rows to it for showing.
                recommendView.setADContorl(adControl);
                recommendView.setData(map);
                return recommendView;
        }
    }
}
