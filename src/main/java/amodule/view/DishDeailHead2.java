/*
 * Builds the second recipe detail header, which holds the numbered cooking steps from the "makes"
 * JSON and an optional tip taken from "remark". getHeadView inflates the layout and must run
 * before setData, which looks up its children in that view.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import xh.basic.tool.UtilString;

/**
 * 菜谱详情头布局(2)
 */

public class DishDeailHead2 {

	private Context context;
	private View headView;
	private boolean flag;
	private TextView tipView;

	public DishDeailHead2(Context context) {
		this.context = context;
	}

	/**
	 * Each step row binds "num", "info" and "img" into one column with no click handlers.
	 */
	private void fillMakeTable(TableLayout table, ArrayList<Map<String, String>> datas) {
		SetDataView.view(table, 1, new AdapterSimple(table, datas, R.layout.a_dish_detail_make, new String[] { "num",
				"info", "img" }, new int[] { R.id.a_dish_detail_make_numer, R.id.a_dish_detail_make_name,
				R.id.a_dish_detail_make_img }), null, null, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 获取菜谱详情头布局view
	 */
	public View getHeadView() {
		headView = LayoutInflater.from(context).inflate(R.layout.a_dish_detail_head2, null);
		return headView;
	}

	public void setData(Map<String, String> data) {
		TableLayout table = headView.findViewById(R.id.a_dish_detail_make_tab);
		fillMakeTable(table, UtilString.getListMapByJson(data.get("makes")));
		TextView tipV = headView.findViewById(R.id.a_dish_detail_tieshi);
		tipV.setText(data.get("remark"));
		// An empty remark hides both the tip text and its heading view.
		if (TextUtils.isEmpty(data.get("remark"))) {
			tipV.setVisibility(View.GONE);
			headView.findViewById(R.id.a_dish_detail_tieshi_hind).setVisibility(View.GONE);
		}
	}

}
