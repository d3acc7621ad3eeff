/*
 * Shows the dishes of one menu, identified by the intent's "code" extra. onCreate sets up the list
 * with an AdapterSimple bound to dishList, then loadData posts the code to the menu-info URL. The
 * response's first map gives the title and a JSON "list" of dishes, whose browse and collection
 * counts are turned into labels before being added to dishList. Tapping a dish opens DishDetail
 * with that dish's code.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.StringManager;
import acore.tools.Tools;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import plug.basic.InternetCallback;
import plug.basic.ReqInternet;

import xh.basic.internet.UtilInternet;
import xh.basic.tool.UtilString;

/**
 * 菜单详情：首页精品菜单(intent的"code")里的菜谱，点击菜谱进入菜谱详情。
 */
public class CaiDanDish extends BaseActivity {
    private ListView listView;
    private AdapterSimple adapter;
    private ArrayList<Map<String, String>> dishList = new ArrayList<>();
    private String caidanCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before loadData, which sends it as the request body.
        caidanCode = getIntent().getStringExtra("code");
        initActivity("", 2, 0, R.layout.a_title_bar, R.layout.a_caidan_dish);
        initList();
        loadData();
    }

    private void initList() {
        listView = findViewById(R.id.caidan_dish_list);
        // Keys and view ids pair up in order: "img" fills the image view, "name" the name view and
        // so on.
        adapter = new AdapterSimple(listView, dishList, R.layout.a_caidan_dish_item,
                new String[]{"img", "name", "info", "browse", "collection"},
                new int[]{R.id.caidan_dish_item_img, R.id.caidan_dish_item_name, R.id.caidan_dish_item_info,
                        R.id.caidan_dish_item_browse, R.id.caidan_dish_item_collection});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 进入菜谱详情
                Intent intent = new Intent(CaiDanDish.this, DishDetail.class);
                // No header views are added to this list here, so the click position indexes
                // dishList directly.
                intent.putExtra("code", dishList.get(position).get("code"));
                startActivity(intent);
            }
        });
    }

    /**
     * 取菜单信息：菜单名做标题，"list"里是菜单的菜谱。
     */
    private void loadData() {
        loadManager.showProgressBar();
        ReqInternet.in().doPost(StringManager.caidanInfoUrl, "code=" + caidanCode, new InternetCallback(this) {
            @Override
            public void loaded(int flag, String msg, Object returnObj) {
                loadManager.hideProgressBar();
                // Any flag at or above FLAG_OK counts as success; otherwise returnObj is shown as
                // the error text.
                if (flag >= UtilInternet.FLAG_OK) {
                    Map<String, String> caidanInfo = StringManager.getFirstMap(returnObj);
                    ((TextView) findViewById(R.id.title)).setText(caidanInfo.get("name"));
                    // The dish list comes as a JSON string inside the menu map and is parsed into
                    // one map per dish.
                    ArrayList<Map<String, String>> listData = UtilString.getListMapByJson(caidanInfo.get("list"));
                    for (Map<String, String> map : listData) {
                        // Plain counts become labels, e.g. "25000" gives "2.5万浏览".
                        if (!TextUtils.isEmpty(map.get("browse"))) {
                            map.put("browse", formatCount(map.get("browse")) + "浏览");
                        }
                        if (!TextUtils.isEmpty(map.get("collection"))) {
                            map.put("collection", formatCount(map.get("collection")) + "收藏");
                        }
                        dishList.add(map);
                    }
                    // Rows are appended to the list the adapter already holds, so one notify shows
                    // them all.
                    adapter.notifyDataSetChanged();
                } else {
                    Tools.showToast(CaiDanDish.this, String.valueOf(returnObj));
                }
            }
        });
    }

    /**
     * 大于10000的数以万为单位，保留一位(截断)小数，如12345为"1.2万"；其它原样返回。
     */
    private String formatCount(String countStr) {
        try {
            int count = Integer.parseInt(countStr);
            // Strictly greater: 10000 itself stays "10000", and 10001 becomes "1.0万".
            if (count > 10000) {
                // The decimal is truncated, not rounded: 19999 gives 1 and 9999 / 1000 = 9, so
                // "1.9万".
                countStr = (count / 10000) + "." + (count % 10000 / 1000) + "万";
            }
        } catch (NumberFormatException e) {
            // A string that is not an int is returned unchanged.
            e.printStackTrace();
        }
        return countStr;
    }
}
