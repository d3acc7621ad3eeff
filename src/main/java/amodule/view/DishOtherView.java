/*
 * Shows the bottom of a recipe detail page: the tip text taken from "remark" and three share
 * buttons for WeChat friends, WeChat Moments and QQ. Each button records a statistic under statTag
 * and then opens the share bar with the same app-download message, changing only the platform. The
 * views and click listeners are wired in initView, which the base constructor calls during
 * inflation.
 */
package amodule.view;

import acore.tools.StringManager;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.Map;

import third.share.ShareTools;
import third.umeng.XHClick;

/**
 * 用于菜谱详情底布局，包括分享和贴士展示
 */

public class DishOtherView extends DishBaseView implements View.OnClickListener {
    /**
     * Assigned in initView during the superclass constructor, so it must stay without an
     * initializer, or that initializer would reset it to null.
     */
    private TextView tipView;
    private String statTag = "ADa_dish_detail";

    public DishOtherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.layout.a_dish_detail_other);
    }

    public DishOtherView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.a_dish_detail_other);
    }

    public DishOtherView(Context context) {
        super(context, R.layout.a_dish_detail_other);
    }


    @Override
    public void initView() {
        super.initView();
        tipView = findViewById(R.id.tieshi);
        findViewById(R.id.share_weixin).setOnClickListener(this);
        findViewById(R.id.share_quan).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_weixin:
                XHClick.mapStat(context, statTag, "底部分享", "微信好友");
                shareTo(ShareTools.WEIXIN);
                break;
            case R.id.share_quan:
                XHClick.mapStat(context, statTag, "底部分享", "朋友圈");
                shareTo(ShareTools.MOMENTS);
                break;
            case R.id.share_qq:
                XHClick.mapStat(context, statTag, "底部分享", "QQ");
                shareTo(ShareTools.QQ);
                break;
        }
    }

    private void shareTo(String platform) {
        // Shares the app name as the title, a fixed promotional text and a link made of
        // StringManager.downloadPageUrl followed by the app name.
        ShareTools.getBarShare(context).showSharePlatform(getResources().getString(R.string.app_name),
                "我用过的最好用的精品菜谱app，点击下载吧~",
                ShareTools.SHARE_IMAGE, "",
                StringManager.downloadPageUrl + getResources().getString(R.string.app_name), platform, "", "");
    }

    @Override
    public void setData(Map<String, String> data) {
        super.setData(data);
        setTextView(data.get("remark"), tipView);
        // The tip heading is shown only when "remark" has text, which matches the visibility
        // setTextView gives tipView.
        if (data.containsKey("remark") && !TextUtils.isEmpty(data.get("remark"))) {
            findViewById(R.id.tieshi_hind).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tieshi_hind).setVisibility(View.GONE);
        }
    }

}
