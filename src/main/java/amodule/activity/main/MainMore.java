/*
 * Builds the "more" page: three LinearLayout groups filled with inflated rows, plus rows from
 * online ad data and a WebView, and sends row clicks to favorites, history, rating, sharing,
 * feedback, the policy pages or a data refresh. Fixed menu rows share one click handler that tells
 * them apart by an integer tag. The tag comes from one counter that runs across all groups, so the
 * order of the addMenuItems calls fixes which onClick case each row reaches. Ad rows carry their
 * own listeners, and the update row that downloads page data to files exists only when
 * BasicConf.debug is true.
 */
package amodule.activity.main;

import acore.override.activity.MainBaseActivity;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.activity.UserFavor;
import amodule.activity.WebActivity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.garretix.homecoke.R;

import java.util.List;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;
import plug.feedback.activity.Feedback;

import third.share.BarShare;
import third.umeng.OnLineParems;
import third.umeng.XHClick;

import xh.basic.BasicConf;
import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilFile;
import xh.basic.tool.UtilString;

/**
 * "更多" 页。
 */
public class MainMore extends MainBaseActivity implements View.OnClickListener {
    private static final String feedbackEmail = "app@mail.example";    // 反馈邮箱
    private static final String[] defaultMailComposers = {"com.android.email", "com.android.email.activity.MessageCompose"};    // 默认自带邮箱
    private static final String[] kingsoftMailComposers = {"com.android.email", "com.kingsoft.mail.compose.ComposeActivity"};    // 金山邮箱
    private static final String[] samsungMailComposers = {"com.samsung.android.email.provider", "com.samsung.android.email.composer.activity.MessageCompose"};    // 三星
    private LinearLayout group1, group2, group3;
    // item的三个LinearLayout
    private final String[] favorTitles = {"我的收藏", "浏览记录"};
    private String[] menuTitles = {"陛下，赏个好评吧", "推荐给好友", "联系我们", "隐私政策", "用户协议"};
    private String[] updateTitles = {"更新数据"};
    private final int[] favorIcons = {R.drawable.i_more_favor, R.drawable.i_more_record};
    private int[] menuIcons = {R.drawable.i_more_praise, R.drawable.i_more_recommend, R.drawable.i_more_lianxi, R.drawable.i_more_privacy_policy, R.drawable.i_more_user_agreement};
    private int[] updateIcons = {R.drawable.i_more_favor};
    /**
     * Running tag counter shared by every addMenuItems call; with the calls in initViews it gives
     * 0–1 to the favor rows, 2–6 to the menu rows and 7 to the update row.
     */
    private int itemIndex = 0;
    private String statTag = "ADa_other";// 统计用的事件id
    /**
     * Parallel to pageUrls: entry i of each array names and fetches the same page, so both must
     * keep the same length and order.
     */
    private String[] pageKeys = {"dish_class", "home", "class_foot"};
    private String[] pageUrls = {StringManager.dishCategoryUrl, StringManager.indexDataUrl, StringManager.ingreCategoryUrl};

    /**
     * 添加广告项
     * @param group   初始化的父布局，是一个LinearLayout
     * @param jsonStr 要初始化的json字符串格式的数据
     */
    private void addAdItems(LinearLayout group, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) return;
        List<Map<String, String>> list = UtilString.getListMapByJson(jsonStr);    // 将json字符串转换为 List<Map<String, String>>
        // New rows go under the existing last row, so that row's separator line is turned back on
        // before anything is appended.
        if (!list.isEmpty() && group.getChildCount() > 0) group.getChildAt(group.getChildCount() - 1).findViewById(R.id.more_item_line).setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            final Map<String, String> map = list.get(i);
            boolean isShow = "1".equals(map.get("isShow"));    // 默认显示(为空)
            if (isShow || TextUtils.isEmpty(map.get("title")) || TextUtils.isEmpty(map.get("imageurl")) || TextUtils.isEmpty(map.get("url"))) continue;    // 不显示 或者 信息有空的，都不显示
            View item = inflater.inflate(R.layout.a_main_more_item, null);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row's listener captures its own map, so a click opens that entry's
                    // title and URL rather than the last entry's.
                    WebActivity.startActiivty(MainMore.this, map.get("title"), map.get("url"));
                }
            });
            // The last entry of the list hides its separator so the group ends without a trailing
            // line.
            if (i == list.size() - 1) item.findViewById(R.id.more_item_line).setVisibility(View.GONE);
            ImageView icon = item.findViewById(R.id.more_item_icon);
            // The icon is loaded from the entry's remote image URL without a fade-in.
            Glide.with(this).load(map.get("imageurl")).dontAnimate().into(icon);
            ((TextView) item.findViewById(R.id.more_item_text)).setText(map.get("title"));
            group.addView(item);
        }
    }

    /**
     * 下载对应的页数据
     */
    private void downloadPageData() {
        // Starts one GET per page key; the requests run independently, so the files may be written
        // in any order.
        for (int i = 0; i < pageKeys.length; i++) {
            // Copied to a final local so the callback, which runs later, still writes the file for
            // its own key.
            final int index = i;
            ReqInternet.in().doGet(pageUrls[i] + "?LVCqYLyDmQ=xHYSiyNdsVIf0R3GPQ7vmkXW", new InternetCallback(this) {
                @Override
                public void loaded(int flag, String msg, Object data) {
                    // Records a statistics event that carries the response flag of each finished
                    // request.
                    XHClick.mapStat(MainMore.this, "test", "2222", "33333:" +flag);
                    String path = UtilFile.getSDDir();
                    Tools.showLog("路径：" + path);
                    // The file name is the SD directory plus the page key plus ".txt", for example
                    // "home.txt". Only a successful answer replaces the saved page.
                    if (flag >= UtilInternet.FLAG_OK) {
                        UtilFile.saveFileToCompletePath(path + pageKeys[index] + ".txt", data.toString(), false);
                    }
                }
            });
        }
    }

    /**
     * 初始化各组菜单
     */
    private void initViews() {
        // 广告收藏
        group1 = findViewById(R.id.more_group1);
        // Holds the menu rows (rating, recommend, contact, privacy, agreement).
        group2 = findViewById(R.id.more_group2);
        // 更新数据，只在BasicConf.debug为true时显示
        group3 = findViewById(R.id.more_group3);
        // Call order matters: each call takes the next tags from itemIndex, and onClick's cases
        // depend on this order.
        addMenuItems(group1, favorTitles, favorIcons);
        addMenuItems(group2, menuTitles, menuIcons);
        if (BasicConf.debug){
            group3.setVisibility(View.VISIBLE);
            // Only in debug does the update row get tag 7; otherwise no row reaches case 7.
            addMenuItems(group3,updateTitles,updateIcons);
        }
        // Ad rows are appended after the favor rows in group1 and get no tag.
        addAdItems(group1, OnLineParems.getMoreADData(this));
        // If the WebView cannot be created, the exception is caught and printed, and the page
        // still shows its menus.
        try {
            // 放webView
            WebView wv = new WebView(this);
            WebSettings webSetting = wv.getSettings();
            // The page loaded into this WebView needs JavaScript to render.
            webSetting.setJavaScriptEnabled(true);
            wv.loadUrl(StringManager.duliRecUrl);
            wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            wv.setLayoutParams(layoutParams);
            // Inserted at index 0 so the web content sits above any row already in group3.
            group3.addView(wv, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates one row per title with the icon at the same index; title and icon arrays must be
     * the same length.
     */
    private void addMenuItems(LinearLayout group, String[] title, int[] icon) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < title.length; i++) {
            View item = inflater.inflate(R.layout.a_main_more_item, null);
            // Tags the row with the current counter value, then advances it for the next row in
            // any group.
            item.setTag(itemIndex++);
            item.setOnClickListener(this);
            // The last row of each group hides its separator line.
            if (i == title.length - 1) item.findViewById(R.id.more_item_line).setVisibility(View.GONE);
            // The rating row ("陛下，赏个好评吧") hides its arrow; every other row keeps it.
            if (menuTitles[0].equals(title[i])) item.findViewById(R.id.more_item_go).setVisibility(View.GONE);
            ((ImageView) item.findViewById(R.id.more_item_icon)).setImageResource(icon[i]);
            ((TextView) item.findViewById(R.id.more_item_text)).setText(title[i]);
            group.addView(item);
        }
    }

    /**
     * 打开反馈页
     */
    @SuppressLint("IntentReset") private void openFeedback() {
        startActivity(new Intent(this,Feedback.class));
    }

    /**
     * 菜单项点击回调事件集合
     * @param v 传递进来的视图
     */
    @Override
    public void onClick(View v) {
        // The tag is the row's itemIndex value; only menu rows have tags, which holds because ad
        // rows set their own listeners.
        switch ((int) v.getTag()) {
            case 0:    // 我的收藏
                XHClick.mapStat(this, statTag, "我的收藏", "");
                Intent intentA = new Intent(this, UserFavor.class);
                intentA.putExtra("isFav", true);
                startActivity(intentA);
                break;
            case 1:    // 浏览记录
                XHClick.mapStat(this, statTag, "浏览记录", "");
                Intent intentB = new Intent(this, UserFavor.class);
                intentB.putExtra("isFav", false);
                startActivity(intentB);
                break;
            case 2:    // 陛下，赏个好评吧
                XHClick.mapStat(this, statTag, "赏个好评", "");
                Tools.goPing(this);
                break;
            case 3:
                XHClick.mapStat(this, statTag, "推荐给好友", "");
                // The share bar is built per click with the recommend title and the "更多" source
                // label.
                BarShare shareBar = new BarShare(this, "推荐给好友", "更多");
                String content = "我用过的最好用的精品菜谱app，点击下载吧~";
                // Shares an image-type message with the app name, the fixed text and the download
                // page URL.
                shareBar.setShare(BarShare.SHARE_IMAGE, getResources().getString(R.string.app_name), content, "", StringManager.downloadPageUrl);
                shareBar.openShare();
                break;
            case 4:    // 联系我们(反馈)
                openFeedback();
                break;
            case 5:    // 隐私政策
                String privacyPolicyUrl = "http://appweb.example/vip/userPrivacy?isHasHead=2&appName=家常菜";
                WebActivity.startActiivty(MainMore.this, "隐私政策", privacyPolicyUrl);
                break;
            case 6:    //用户协议
                WebActivity.startActiivty(MainMore.this, "用户协议", "file:///android_asset/user_agreement.html");
                break;
            case 7:    // 更新数据
                downloadPageData();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title bar and the content layout before initViews, whose findViewById calls
        // need that layout.
        initActivity("更多", R.layout.bar_title, R.color.backgroup_color, R.layout.a_main_more);
        // Registers this activity in Main's activity map under the key "MainPerfectClassify"-style
        // name "MainMore" so Main can reach it.
        Main.instance.activityMap.put("MainMore", this);
        initViews();
    }
}
