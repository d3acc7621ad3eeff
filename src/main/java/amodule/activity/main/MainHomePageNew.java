/*
 * Home cooking page that shows a header, a list of menus from the first page of results with ads
 * mixed in, a go-to-top button and a search entry. On first creation it registers itself in
 * Main.instance.activityMap, builds the list, starts loading, and may show the privacy dialog. The
 * loaded list goes through the shared HomeAdControl singleton, which also receives the ad-view
 * layout callback and this activity's resume and destroy calls. loadData is guarded by isLoading,
 * so the request from onCreate and the retry from onResume while the list is empty never run at
 * the same time.
 */
package amodule.activity.main;

import acore.override.activity.MainBaseActivity;
import acore.tools.StringManager;
import acore.tools.Tools;

import amodule.activity.HomeSearch;
import amodule.activity.WebActivity;
import amodule.adapter.AdapterHomeCaiDan;
import amodule.view.HomeAdControl;
import amodule.view.HomeHeaderViewManager;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.privacylib.PrivacyManager;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import third.umeng.XHClick;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 首页 烹饪
 */
public class MainHomePageNew extends MainBaseActivity implements View.OnClickListener{
    private ListView listView;
    private HomeHeaderViewManager headerManager;
    private AdapterHomeCaiDan adapter;
    private String statKey = "ADa_index";
    private ArrayList<Map<String, String>> dishList = new ArrayList<>();
    private View goTopView;
    boolean isLoading=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("", 0, 0, R.layout.a_main_home);
        // Registers the page under a fixed key so Main can look it up.
        Main.instance.activityMap.put("MainHomePageNew",this);
        initViews();
        initList();
        loadData();

        checkPrivacy();
    }

    private void initViews(){
        findViewById(R.id.title_so_linear).setOnClickListener(this);
        listView = findViewById(R.id.home_listview);
        goTopView=findViewById(R.id.home_gotop);
    }

    private void initList() {
        headerManager = new HomeHeaderViewManager(this);
        listView.addHeaderView(headerManager.getView());
        listView.addFooterView(LayoutInflater.from(this).inflate(R.layout.a_home_food, null));
        adapter = new AdapterHomeCaiDan(listView, this, dishList);
        adapter.setHomeAdapterCallBack(new AdapterHomeCaiDan.HomeAdapterCallBack() {
            @Override
            public void getPosition(int firstVisibleItem) {
                // Index 0 is the header row, so the button appears only once the list has scrolled
                // past the first two rows.
                if(firstVisibleItem<2){
                    goTopView.setVisibility(View.GONE);
                }else{
                    goTopView.setVisibility(View.VISIBLE);
                }
            }
        });
        listView.setAdapter(adapter);

        goTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden at once on tap rather than waiting for the scroll callback to report
                // position 0.
                goTopView.setVisibility(View.GONE);
                listView.setSelection(0);
            }
        });

        // HomeAdControl is a singleton, so this replaces any callback set earlier. The ad image is
        // moved into the icon layout at dp_12 height with its aspect ratio kept, and the icon
        // layout's visibility is left as it is.
        HomeAdControl.getInstance().setOnAfterBindAdToViewCallback(new HomeAdControl.OnAfterBindAdToViewCallback() {
            @Override
            public void onAfterBindAdToView(View adView) {
                NativeAdContainer mContainer = adView.findViewById(R.id.native_ad_container);
                if (mContainer != null) {
                    int index = mContainer.getChildCount() - 1;
                    if (index > -1) {
                        View mediaView = mContainer.getChildAt(mContainer.getChildCount() - 1);
                        RelativeLayout iconLayout = adView.findViewById(R.id.native_ad_icon_layout);
                        if ((mediaView instanceof ImageView) && iconLayout != null) {
                            mContainer.removeView(mediaView);
                            int height = Tools.getDimen(MainHomePageNew.this, R.dimen.dp_12);
                            int width = (height * mediaView.getLayoutParams().width / mediaView.getLayoutParams().height);
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                            iconLayout.addView(mediaView, params);
                        }
                    }
                }
            }
        });
    }

    private void loadData() {
        // Blocks a second request while one is in flight, such as onResume firing before the load
        // started in onCreate returns.
        if(isLoading){
            return;
        }
        isLoading=true;
        String childUrl= StringManager.caidanListUrl;
        // Always requests page 1 with 10 rows. There is no paging here.
        String param = "size=10&page=1";
        ReqInternet.in().doPost(childUrl, param, new InternetCallback(this) {
            public void loaded(int flag, String loadInfo, Object loadObj) {
                if (flag >= UtilInternet.FLAG_OK) {
                    // The header's menu section is shown only after a successful response.
                    if(headerManager!=null){
                        headerManager.showCaidanLinear();
                    }
                    ArrayList<Map<String, String>> listData = UtilString.getListMapByJson(loadObj);
                    int dataSize = listData.size();
                    Log.i("zyj","数据：："+dataSize);
                    for (int i = 0; i < dataSize; i++) {
                        Map<String,String> map=listData.get(i);
                        // Wraps the count for display, so "12" becomes "#12道菜谱#".
                        map.put("num","#"+map.get("num")+"道菜谱#");
                        dishList.add(listData.get(i));
                    }
                    // The merged list with ads replaces the field before the adapter is refreshed.
                    dishList = HomeAdControl.getInstance().getAdvertAndDishData(dishList);
                    adapter.notifyDataSetChanged();
                }
                // Cleared whatever the flag, so a failed load can be retried from onResume.
                isLoading=false;
            }
        });
    }

    private void checkPrivacy() {
        // Returns early when PrivacyManager reports that the dialog should not be shown.
        if (!PrivacyManager.checkShowEnable(this)) {
            return;
        }
        PrivacyManager manager = new PrivacyManager(this);
        manager.setColor(getResources().getString(R.color.colorPrimary));
        manager.setPrivacyTextClickListener(() -> {
            openPrivacyPolicy();
        });
        manager.setUserTextClickListener(() -> {
            openUserAgreement();
        });
        // Declining the dialog leads to the library's default follow-up dialog.
        manager.setOnNegativeClickListener(() -> {
            showNegativeDialog(manager);
        });
        manager.showPrivacyDialog();
    }

    private void openPrivacyPolicy() {
        WebActivity.startActiivty(this, "隐私政策", "http://appweb.recipes.example/vip/userPrivacy?isHasHead=2&appName=家常菜");
    }

    private void openUserAgreement() {
        WebActivity.startActiivty(this, "用户协议", "file:///android_asset/user_agreement.html");
    }

    private void showNegativeDialog(PrivacyManager manager){
        manager.showDefaultNegativeDialog(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_so_linear:
                XHClick.mapStat(this, statKey, "搜索框", "");
                startActivity(new Intent(this, HomeSearch.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tears down the shared ad control together with this page.
        HomeAdControl.getInstance().onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An empty list means the earlier load failed or has not finished. The isLoading guard
        // stops a duplicate request in the second case.
        if(dishList.isEmpty()){
            loadData();
        }
        HomeAdControl.getInstance().onResume();
    }
}
