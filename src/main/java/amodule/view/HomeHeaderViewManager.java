/*
 * Builds the home list header: a three-page banner carousel with dot indicators, a grid of recipe
 * category tabs, and two sized cards that open weekly and hot dish screens. The constructor
 * inflates the layout, then initLayout looks up and sizes the views before initContent fills them,
 * so this order must hold because later steps use viewPager, tabLayout and positionContainer.
 * Banner pages first show bundled drawables; requestBannerData later fetches image URLs into
 * bannerList and loads each page's overlay image. The pager reports a near-infinite count and maps
 * positions back modulo the page count, while currentPosition is shared by the time-based
 * preselection, the page listener and the dots.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;
import acore.tools.ToolsDevice;

import amodule.activity.HomeSearch;
import amodule.activity.HotDish;
import amodule.activity.TimeDish;
import amodule.activity.WeekDish;
import amodule.activity.main.Main;
import amodule.activity.main.MainPerfectClassify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.garretix.homecoke.R;

import config.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.LoadImage;
import plug.basic.ReqInternet;
import plug.basic.SubBitmapTarget;

import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 头部布局---viewPage轮播和tab导航
 */
public class HomeHeaderViewManager {

    /**
     * Used for inflating views, resolving dimensions, logging stats and starting every activity
     * launched from the header.
     */
    private Activity activity;
    private View headerView;

    //cachetype
    public int placeholderId = R.drawable.i_nopic;
    /**
     * Together with placeholderId above, passed to every banner image request; scaleType is
     * applied only after a bitmap arrives.
     */
    public String saveType = "cache";
    public ImageView.ScaleType scaleType =  ImageView.ScaleType.CENTER_CROP;

    private TableLayout tabLayout;
    private ArrayList<View> pageViews = new ArrayList<>();
    /**
     * Only bannerList starts as an empty list; loadCategories builds categoryList, and the parsed
     * network response replaces bannerList.
     */
    private ArrayList<Map<String, String>> mapList, categoryList,bannerList=new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout positionContainer;//viewPager底部圆点
    /**
     * Holds banner index 0..2, not the virtual pager position. It is written by selectBannerByTime
     * and the page listener and read by updateDots.
     */
    private int currentPosition = 0;//当前viewpageItem位置
    private String statPage="ADa_index";

    /**
     * The length of this array decides how many pages and dots are built and how many dots
     * updateDots walks.
     */
    private int[] bannerIds={
            R.drawable.homebanner_one,
            R.drawable.homebanner_two,
            R.drawable.homebanner_three
    };

    /**
     * initLayout must run before initContent, which uses the views found there.
     */
    public HomeHeaderViewManager(Activity activity) {
        this.activity = activity;
        headerView = LayoutInflater.from(activity).inflate(R.layout.a_home_listview_header_new, null);
        initLayout();
        initContent();
    }

    /**
     * 判断时间是否处于开始时间和结束时间之间
     */
    public static boolean belongCalendar(Date nowTime, Date beginTime, Date endTime) {
        //设置当前时间
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);
        //设置开始时间
        Calendar begin = Calendar.getInstance();
        begin.setTime(beginTime);
        //设置结束时间
        Calendar end = Calendar.getInstance();
        end.setTime(endTime);
        //处于开始时间之后，和结束时间之前的判断
        if (date.after(begin) && date.before(end)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打开Tab菜谱的分类
     */
    private void showCategoryTabs() {
        // When the list is non-empty, a "更多" entry is appended as the last item, so 7 categories
        // become 8 tabs; the click handler relies on that entry being last.
        if (categoryList != null && categoryList.size() > 0) {
            tabLayout.setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", "更多");
            map.put("appurl", "更多");
            categoryList.add(map);
            AdapterSimple adapterSimple = new AdapterSimple(tabLayout, categoryList,
                    R.layout.a_home_listview_head_tab_item, new String[]{"name"},
                    new int[]{R.id.home_head_tab_item_name});
            // Binds categoryList to tabLayout, and each click logs a stat under "热门分类" with the
            // tab name.
            SetDataView.view(tabLayout, 4, adapterSimple, null,
                    new SetDataView.ClickFunc[]{new SetDataView.ClickFunc() {
                        @Override
                        public void click(int position, View v) {
                            String name = categoryList.get(position).get("name");
                            XHClick.mapStat(activity, statPage, "热门分类", name);
                            // The appended last entry switches the main screen to the classify
                            // tab; any other entry opens HomeSearch with its name as searchText.
                            if (position == categoryList.size() - 1) {
                                Main.instance.setCurrentTabByClass(MainPerfectClassify.class);
                            } else {
                                Intent intent = new Intent(activity, HomeSearch.class);
                                intent.putExtra("searchText", name);
                                activity.startActivity(intent);
                            }
                        }
                    }}, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据当前时间自动选择展示哪个时间段图片
     */
    private void selectBannerByTime() {
        // The current time and every boundary are parsed from "HH:mm", so they share one base day
        // and only the time of day is compared. Under the formatter's default lenient parsing,
        // "24:00" rolls over to 00:00 of the next day.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date;
        try {
            date = sdf.parse(sdf.format(new Date()));
            // 22:00–24:00 and 00:00–10:00 select page 0, 10:00–14:00 page 1 and 14:00–22:00 page
            // 2; for example, 12:30 gives 1. At exactly 00:00, 10:00, 14:00 or 22:00 no range
            // matches, so currentPosition keeps its previous value.
            if (belongCalendar(date, sdf.parse("22:00"), sdf.parse("24:00"))
                    || belongCalendar(date, sdf.parse("00:00"), sdf.parse("10:00"))) {
                currentPosition = 0;
            } else if (belongCalendar(date, sdf.parse("10:00"), sdf.parse("14:00"))) {
                currentPosition = 1;
            } else if (belongCalendar(date, sdf.parse("14:00"), sdf.parse("22:00"))) {
                currentPosition = 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1073741823 is Integer.MAX_VALUE / 2 and a multiple of 3, so the start sits mid-range and
        // maps back to currentPosition modulo three pages. For example, 1 + 1073741823 gives
        // realPosition 1.
        viewPager.setCurrentItem(currentPosition + 1073741823);
        updateDots(currentPosition);
    }

    /**
     * setupBanner must fill pageViews before requestBannerData, because the response callback
     * indexes pageViews directly.
     */
    private void initContent() {
        loadCategories();
        setupBanner();
        requestBannerData();
    }

    /**
     * Seven fallback category names used when the config supplies none.
     */
    String[] defaultCategories=new String[]{"家常菜","川菜","凉菜","素菜","煲汤","下饭菜","烘焙"};
    boolean loaded=false;

    /**
     * Starts from the defaults, replaces them wholesale with the config's hot categories if that
     * list is non-empty, caps the result at seven, then shows the tabs.
     */
    private void loadCategories(){
        categoryList=new ArrayList<>();
        Map<String,String> map;
        for(String name:defaultCategories){
            map=new HashMap<>();
            map.put("name",name);
            categoryList.add(map);
        }
        // The defaults stay when the config has no hot categories.
        ArrayList<Map<String,String>> hotList=Config.getConfig().getCategoryHot(activity);
        if(hotList!=null&&hotList.size()>0){
            categoryList=hotList;
        }
        if(categoryList.size()>7){
            // Copies the sublist into a new list, so 10 hot entries keep only the first 7 and
            // later appends do not touch the longer source list.
            categoryList=new ArrayList<>(categoryList.subList(0,7));
        }
        showCategoryTabs();
    }

    /**
     * 初始化banner轮播和底部指示器
     */
    private void setupBanner() {
        // Builds one page view and one dot per drawable, in the same order, so dot child i matches
        // page i.
        for (int i = 0; i < bannerIds.length; i++) {
            View view = LayoutInflater.from(activity).inflate(R.layout.a_home_viewpager_item, null);
            ImageView imageView = view.findViewById(R.id.img_icon);
            // The bundled drawable is set as the background, and any network image goes into the
            // separate img_showUrl view.
            imageView.setBackgroundResource(bannerIds[i]);
            // A final copy of the index, so the click listener captures this page's value.
            final int position=i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("dev", "setOnClickListener");
                    String target = "";
                    // Chooses a per-meal stat label for page 0, 1 or 2, then opens TimeDish with
                    // that page index as "index".
                    switch (position) {
                        case 0:
                            target = "早餐banner点击量";
                            break;
                        case 1:
                            target = "午餐banner点击量";
                            break;
                        case 2:
                            target = "晚餐banner点击量";
                            break;
                    }
                    XHClick.mapStat(activity, statPage, "三餐推荐", target);
                    Intent intent = new Intent(activity, TimeDish.class);
                    intent.putExtra("index", position);
                    activity.startActivity(intent);
                }
            });
            // requestBannerData has not run yet, so bannerList is still empty and this returns
            // without loading anything.
            loadBannerImage(i, (ImageView) view.findViewById(R.id.img_showUrl));
            pageViews.add(view);

            ImageView iv_position = new ImageView(activity);
            int margin = Tools.getDimen(activity, R.dimen.dp_3);
            // Each dot is dp_5 square with dp_3 margins on both sides.
            int dotSize = Tools.getDimen(activity, R.dimen.dp_5);
            LinearLayout.LayoutParams marginlayoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
            marginlayoutParams.setMargins(margin, 0, margin, 0);
            iv_position.setLayoutParams(marginlayoutParams);
            positionContainer.addView(iv_position);
        }
        // The adapter shares the same pageViews list that requestBannerData later indexes.
        viewPager.setAdapter(new AdapgerHomeViewPager(pageViews));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int currentPage;

            @Override
            public void onPageSelected(int position) {
                // Maps the virtual position back to 0..2; for example, 1073741825 % 3 = 2.
                position = position % pageViews.size();
                currentPage = position;
                currentPosition = position;
                updateDots(currentPosition);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Runs after the adapter and the dots exist, since setCurrentItem needs an adapter and
        // updateDots reads the dot children.
        selectBannerByTime();
    }

    /**
     * 调整预先定义好的布局的宽高并设置点击事件
     */
    private void initLayout() {
        FrameLayout week = headerView.findViewById(R.id.caipu_week);
        FrameLayout hot = headerView.findViewById(R.id.caipu_hot);

        int windowWidth = ToolsDevice.getWindowPx(activity).widthPixels;
        int dp20 = Tools.getDimen(activity, R.dimen.dp_20);
        int dp13 = Tools.getDimen(activity, R.dimen.dp_13);
        // Two cards share the width left after two dp_20 side margins and one dp_13 gap. If dp_20
        // is 60 px and dp_13 is 39 px on a 1080 px screen, (1080 − 120 − 39) / 2 = 460, and the
        // height is 460 × 450 / 650 = 318.
        int cardWidth = (windowWidth - dp20 * 2 - dp13) / 2;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardWidth, cardWidth * 450 / 650);
        week.setLayoutParams(layoutParams);
        hot.setLayoutParams(layoutParams);

        week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity, statPage, "本周流行菜谱", "");
                Intent intent = new Intent(activity, WeekDish.class);
                activity.startActivity(intent);
            }
        });
        hot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XHClick.mapStat(activity, statPage, "热门排行榜", "");
                Intent intent = new Intent(activity, HotDish.class);
                activity.startActivity(intent);
            }
        });

        //viewpager
        viewPager = headerView.findViewById(R.id.viewpager);
        // Banner height follows a 1125:285 ratio of the full width; on a 1080 px screen, 1080 ×
        // 285 / 1125 = 273 after integer division.
        RelativeLayout.LayoutParams vParams = new RelativeLayout.LayoutParams(windowWidth, windowWidth * 285 / 1125);
        viewPager.setLayoutParams(vParams);

        tabLayout = headerView.findViewById(R.id.tablayout);
        positionContainer = headerView.findViewById(R.id.viewpager_position);

        // Tabs start hidden, and showCategoryTabs makes them visible only when categories exist.
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * 刷新圆点选中状态
     */
    private void updateDots(int currentPosition) {
        // Walks one child per banner, which matches the dot count added in setupBanner. An index
        // outside 0..2 leaves every dot unselected.
        int dotLength=bannerIds.length;
        for (int i = 0; i < dotLength; i++) {
            if (i == currentPosition) {
                //被选中，将默认图片换成选中时样式的图片
                ((ImageView) positionContainer.getChildAt(i)).setBackgroundResource(R.drawable.bg_home_viewpage_position_red);
            } else {
                ((ImageView) positionContainer.getChildAt(i)).setBackgroundResource(R.drawable.bg_home_viewpage_position_backgroup);
            }
        }
    }

    /**
     * View tag key recording which URL an ImageView last requested, so late image results can be
     * matched.
     */
    public final static int tagKey=R.string.tag;

    //设置轮播图数据
    private void loadBannerImage(int position,ImageView imageView){
        String imgUrl;
        // Returns without loading when no data has arrived or the response has fewer entries than
        // this page index.
        if(bannerList==null||bannerList.size()<=0){
            return;
        }else{
            if(position>=bannerList.size()){
                return;
            }else{
                imgUrl=bannerList.get(position).get("img");
            }
        }
        if(!TextUtils.isEmpty(imgUrl)){
            // The tag is set before the request starts, so the target can compare it when the
            // bitmap arrives.
            imageView.setTag(tagKey,imgUrl);
            GenericRequestBuilder requestBuilder=LoadImage.with(activity)
                    .load(imgUrl)//图片地址
                    .setImageRound(0)//圆角
                    .setPlaceholderId(placeholderId)//默认图片
                    .setErrorId(placeholderId)//失败图片
                    .setSaveType(saveType)
                    .build();
            // Skips the load when LoadImage returns no builder.
            if(requestBuilder!=null){
                requestBuilder.into(getTarget(imageView,imgUrl));
            }
        }
    }

    private void requestBannerData(){
        String url=StringManager.mealsUrl;
        ReqInternet.in().doGet(url, new InternetCallback(activity) {
            @Override
            public void loaded(int flag, String msg, Object data) {
                // On success, replaces bannerList and reloads the overlay of every banner page; on
                // failure, the bundled drawables stay as they are.
                if(flag>=UtilInternet.FLAG_OK){
                    bannerList= UtilString.getListMapByJson(data);
                    for(int k=0;k<bannerIds.length;k++){
                        loadBannerImage(k,(ImageView) pageViews.get(k).findViewById(R.id.img_showUrl));
                    }
                }
            }
        });
    }

    /**
     * Applies the bitmap only if the view's tag still equals this request's URL, so a result for a
     * URL the view no longer wants is dropped.
     */
    public SubBitmapTarget getTarget(final ImageView imageView, final String url){
        return new SubBitmapTarget() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                ImageView image=null;
                if(imageView.getTag(tagKey).equals(url)){
                    image=imageView;
                }
                if (image != null && bitmap != null) {
                    imageView.setScaleType(scaleType);
                    image.setImageBitmap(bitmap);
                }
            }
        };
    }

    /**
     * paager适配器
     */
    public class pagerAdapter extends PagerAdapter {
        private ArrayList<View> pageViews;

        /**
         * Maps positions one-to-one onto pageViews and removes each view on destroy.
         */
        public pagerAdapter(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageViews.get(position));
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * viewPager适配器
     */
    public class AdapgerHomeViewPager extends PagerAdapter {

        private ArrayList<View> pageViews;

        public AdapgerHomeViewPager(ArrayList<View> pageViews) {
            this.pageViews = pageViews;
        }

        /**
         * Every virtual position reuses one of the shared views, so the view is detached from any
         * current parent before it is added. The negative check keeps the modulo result within
         * 0..size−1.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPosition = position % pageViews.size();
            if (realPosition < 0) {
                realPosition = realPosition + pageViews.size();
            }
            View view = pageViews.get(realPosition);
            ViewParent vp = view.getParent();
            if (vp != null) {
                ((ViewGroup) vp).removeView(view);
            }
            container.addView(view);
            return view;
        }

        /**
         * Left empty: the same view instance may already be attached for another position, and
         * instantiateItem does the detaching instead.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

        }

        /**
         * Integer.MAX_VALUE pages let the user swipe in either direction from the mid-range start.
         */
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public View getView() {
        return headerView;
    }

    /**
     * Hides or shows the caidan_linear section of the header on request.
     */
    public void hideCaidanLinear() {
        headerView.findViewById(R.id.caidan_linear).setVisibility(View.GONE);
    }

    public void showCaidanLinear() {
        headerView.findViewById(R.id.caidan_linear).setVisibility(View.VISIBLE);
    }
}
