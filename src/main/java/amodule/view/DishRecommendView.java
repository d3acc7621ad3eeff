/*
 * Renders one recommended-recipe card with an image, name, info and optional favorite and view
 * counts; the card is either a normal recipe or an ad. A card counts as an ad in setData when
 * "index" or "isAd" is non-empty, and ad cards report their display to the ListAdControl. A click
 * opens the recipe's "appurl" when "index" is empty and otherwise passes the click to the ad
 * control. initView, which the base constructor calls, caches the child views and registers this
 * class as the card's click listener.
 */
package amodule.view;

import acore.Logic.AppCommon;

import amodule.tools.ListAdControl;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.Map;

import third.umeng.XHClick;

/**
 * 菜谱推荐
 */
public class DishRecommendView extends DishBaseView implements View.OnClickListener {
    private ImageView imageView;
    /**
     * Like imageView, these are set in initView during the superclass constructor and must not get
     * initializers.
     */
    private TextView lookView, favorView, nameView, infoView;
    private ListAdControl adControl;
    private boolean isAd = false;
    private String statTag = "ADa_dish_detail";

    public DishRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.dish_item);
    }

    public DishRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.dish_item);
    }

    public DishRecommendView(Context context) {
        super(context, R.layout.dish_item);
    }

    @Override
    public void initView() {
        super.initView();
        imageView = findViewById(R.id.item_img);
        lookView = findViewById(R.id.item_look);
        favorView = findViewById(R.id.item_favor);
        nameView = findViewById(R.id.item_name);
        infoView = findViewById(R.id.item_info);
        setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Only "index" decides the branch, so an item marked ad only by "isAd" is opened as a
        // normal recipe. An ad click with no control set does nothing.
        if (TextUtils.isEmpty(data.get("index"))) {
            XHClick.mapStat(context, statTag, "热门推荐", "");
            AppCommon.openUrl((Activity) context, data.get("appurl"));
        } else {
            // 广告点击
            if (adControl != null) {
                adControl.onAdClick(data, this);
            }
        }
    }

    @Override
    public void recycleView() {
        // Frees the card image's bitmap; the view should be bound again with setData before it is
        // reused.
        releaseImageViewResouce(imageView);
        Log.i("DishRecommendView", "释放资源：：：————————————————————");
    }

    public void setADContorl(ListAdControl adControl) {
        this.adControl = adControl;
    }

    @Override
    public void setData(Map<String, String> data) {
        super.setData(data);
        // Any drawing cache bitmap from earlier data is recycled before the new image is
        // requested.
        if (imageView.getDrawingCache() != null && !imageView.getDrawingCache().isRecycled()) {
            Log.i("DishRecommendView", "释放资源：：：————————————————————");
            imageView.getDrawingCache().recycle();
        }
        setViewImage(imageView, data.get("img"));
        setTextView(data.get("name"), nameView);
        setTextView(data.get("info"), infoView);
        // 设置收藏
        if (data.containsKey("favorites") && !TextUtils.isEmpty(data.get("favorites"))) {
            setTextView(data.get("favorites"), favorView);
            findViewById(R.id.item_favor_img).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_favor_img).setVisibility(View.GONE);
        }
        // 设置浏览
        if (data.containsKey("all_click") && !TextUtils.isEmpty(data.get("all_click"))) {
            setTextView(data.get("all_click"), lookView);
            findViewById(R.id.item_look_img).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.item_look_img).setVisibility(View.GONE);
        }
        // 设置广告
        if (!TextUtils.isEmpty(data.get("index")) || !TextUtils.isEmpty(data.get("isAd"))) {
            isAd = true;
            if (adControl != null) {
                adControl.onAdShow(data, this);
            }
        } else {
            isAd = false;
            setOnClickListener(this);
            findViewById(R.id.native_ad_click_view).setOnClickListener(this);
        }
        findViewById(R.id.native_ad_icon_layout).setVisibility(isAd ? View.VISIBLE : View.GONE);
    }

}
