/*
 * Builds the home list header: a search box, a paged banner of recommended items that advances on
 * its own, and a grid of hot categories. getHeadView must run before setData, since it inflates
 * the header and creates the handler and timer that initHeadViews and startAutoScroll use. The
 * banner position lives in currentIndex, which both swipes and timer ticks update, and
 * showHeadItem keeps the image, the recommendation text and the hint dots in step with it.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.Logic.SetDataView;

import amodule.activity.AllClassisfy;
import amodule.activity.HomeSearch;
import amodule.activity.main.Main;
import amodule.adapter.AdapgerViewPager;
import amodule.adapter.AdapterHotClass;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import plug.basic.LoadImage;
import plug.basic.SubBitmapTarget;

import third.umeng.XHClick;

import xh.basic.tool.UtilImage;

public class HomeHeadManager {

    private Activity activity;
    private View headView;
    private ArrayList<Map<String, String>> headData;
    private ArrayList<Map<String, String>> tabData;
    private ArrayList<View> imageViews;
    private TextView recommendText;
    private LinearLayout hintLayout;
    private ViewPager viewPager;
    /**
     * Tile colors handed to AdapterHotClass for the category grid.
     */
    private String[] colors = new String[]{"#ffea8080", "#ffcda22e", "#ff80b541", "#ff6bd2db", "#ffc9893d", "#ffd47964", "#ff7678cf",
            "#ffc9893d", "#ff66dedf", "#ff7678cf", "#ff80b641", "#ff666666"};
    private Handler handler;
    private Timer timer;
    private int currentIndex = 0;
    private boolean autoScrolling = false;
    private String statPage = "a_index";

    public HomeHeadManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * 展示头部第几项
     * @param index 头部第几个图片的下标
     */
    private void showHeadItem(final int index) {
        if (activity != null) {
            // index must be valid for both imageViews and headData, which initHeadViews builds to
            // the same size.
            ImageView imageView =(ImageView) imageViews.get(index);
            final String url = headData.get(index).get("img");
            // Tagging the view with its url lets the bitmap target drop a result that arrives
            // after the view was given another url.
            imageView.setTag(R.string.tag,url);
            GenericRequestBuilder builder = LoadImage.with(activity).load(url).setPlaceholderId(R.drawable.bg_round_user_icon).setErrorId(R.drawable.bg_round_user_icon).build();
            if(builder!=null){
                builder.into(getTarget(imageView,url));
            }
        }

        recommendText.setText("今日推荐：" + headData.get(index).get("name"));
        // Only the first six children of hintLayout act as dots; the current one is painted orange
        // and the rest get a fully transparent color.
        for (int i = 0; i < 6; i++) {
            View view = hintLayout.getChildAt(i);
            if (i == index)
                view.setBackgroundColor(Color.parseColor("#ff6c00"));
            else
                view.setBackgroundColor(Color.parseColor("#00ff6c00"));
        }
    }

    private void initHeadViews() {
        imageViews = new ArrayList<>();
        for (int i = 0; i < headData.size(); i++) {
            ImageView imageView = new ImageView(activity);
            // Captured per image so each click opens the appurl of its own head item.
            final int position = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XHClick.mapStat(activity, statPage, "三餐推荐", "");
                    AppCommon.openUrl(activity, headData.get(position).get("appurl"));
                }
            });
            imageViews.add(imageView);
        }

        viewPager = headView.findViewById(R.id.home_listview_head_viewpager);
        viewPager.setAdapter(new AdapgerViewPager(imageViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex in step with manual swipes, so the next timed advance
                // continues from the page the user chose.
                currentIndex = position;
                showHeadItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });
        // Shows the starting item right away, since onPageSelected does not fire for the initial
        // page of a ViewPager.
        showHeadItem(currentIndex);
        startAutoScroll();
    }

    private void initTabs() {
        TableLayout layout = headView.findViewById(R.id.home_listview_head_tablayout);
        SetDataView.ClickFunc clickFunc = new SetDataView.ClickFunc() {
            @Override
            public void click(int position, View view) {
                String name = tabData.get(position).get("name");
                XHClick.mapStat(activity, statPage, "热门分类", name);

                // The last tab is the "更多" entry appended in setData, so it switches the main
                // screen to the category tab instead of starting a search.
                if (position == tabData.size() - 1)
                    Main.instance.setCurrentTabByClass(AllClassisfy.class);
                else {
                    Intent intent = new Intent(activity, HomeSearch.class);
                    intent.putExtra("searchText", name);
                    activity.startActivity(intent);
                }
            }
        };
        SetDataView.view(layout, 4, new AdapterHotClass(layout, tabData, colors, R.layout.a_home_listview_head_tab_item,
                new String[]{"name"}, new int[]{R.id.home_head_tab_item_name}), null, new SetDataView.ClickFunc[]{clickFunc}, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void startAutoScroll() {

        autoScrolling = true;

        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer thread. Posting to the handler moves paging onto
                // the looper of the thread that ran getHeadView. Once the activity is destroyed
                // the timer ends instead.
                if (activity.isDestroyed()) {
                    timer.cancel();
                    return;
                }
                handler.sendEmptyMessage(1);
            }
        };
        // The first tick comes 5000 ms after this call, then one every 5000 ms; java.util.Timer
        // refuses new tasks once cancelled, so this needs the timer created by the latest
        // getHeadView.
        timer.schedule(task, 5000, 5000);
    }

    public View getHeadView() {
        headView = LayoutInflater.from(activity).inflate(R.layout.a_home_listview_head, null, false);
        View seachLayout = headView.findViewById(R.id.home_listview_head_seach);
        seachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity, statPage, "搜索框", "");
                Intent intent = new Intent(activity, HomeSearch.class);
                activity.startActivity(intent);
            }
        });
        recommendText = headView.findViewById(R.id.home_listview_head_recomend_name);
        hintLayout = headView.findViewById(R.id.home_listview_head_hint);

        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Cycles through the head items. For example, with six items and currentIndex at
                // 5 it becomes 6 and 6 % 6 = 0, so the pager wraps to the first page.
                // setCurrentItem also fires onPageSelected, which sets currentIndex back to the
                // page number.
                int newIndex = ++currentIndex % headData.size();
                viewPager.setCurrentItem(newIndex);
                // When the page actually changes, setCurrentItem also triggers onPageSelected, so
                // the header item is refreshed twice on a timed advance.
                showHeadItem(newIndex);
                super.handleMessage(msg);
            }

        };
        // A fresh Timer for each inflated header; startAutoScroll schedules on it and the task
        // cancels it once the activity is destroyed.
        timer = new Timer();
        return headView;
    }

    public SubBitmapTarget getTarget(final ImageView view, final String url){
        return new SubBitmapTarget(){
            @Override public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                // A bitmap is applied only if the view's tag still equals the requested url, so a
                // slow load for an earlier item does not overwrite a newer one.
                ImageView imageView = view.getTag(R.string.tag).equals(url)?view:null;
                if(imageView!=null&&bitmap!=null){
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    UtilImage.setImgViewByWH(imageView,bitmap, 0, 0, false);
                }
            }
        };
    }
    public void setData(ArrayList<Map<String, String>> headData, ArrayList<Map<String, String>> tabData) {
        this.headData = headData;
        this.tabData = tabData;
        Map<String, String> map = new HashMap<>();
        map.put("name", "更多");
        map.put("appurl", "更多");
        // Appends the "更多" entry to the caller's own tabData list, so each call adds another
        // entry; the tab click handler relies on it being last.
        this.tabData.add(map);

        initHeadViews();
        initTabs();

    }
}
