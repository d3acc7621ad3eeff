/*
 * Builds the top of a recipe detail page: the image, the name, view and favorite counts, the
 * favorite button, the info text and the ingredient table. getHeadView must be called before
 * setData, because setData looks up its children in the inflated headView. The favorite button
 * toggles the local favored state, calls the listener with onFave or unFave and restyles itself,
 * but only when FavorManager allows favoriting; otherwise it shows that manager's hint.
 */
package amodule.view;

import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.FavorManager;
import acore.tools.Tools;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.Map;

import xh.basic.tool.UtilString;

/**
 * 菜谱详情头布局
 */

public class DishDeailHead implements View.OnClickListener {

	private Context context;
	private View headView;
	private boolean favored;
	private TextView favButton;
	private OnDishDetailListener listener;

	public DishDeailHead(Context context, OnDishDetailListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * 格式化收藏和浏览数量
	 */
	private String formatCount(String num) {
		// Values over 10000 become tens of thousands with one truncated decimal, so 12345 becomes
		// "1.2万", while 10000 itself is returned unchanged. Non-numeric input causes a parse
		// exception that is caught, and the original string is returned.
		try {
			if (!TextUtils.isEmpty(num)) {
				int n = Integer.parseInt(num);
				if (n > 10000) {
					int tenThousands = n / 10000;
					num = (tenThousands + "." + (n - (tenThousands * 10000)) / 1000) + "万";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	private void fillFoodTable(TableLayout table, ArrayList<Map<String, String>> datas) {
		// Binds each ingredient's "name" and "content" into a single-column table with no click
		// handlers.
		SetDataView.view(table, 1, new AdapterSimple(table, datas, R.layout.a_dish_detail_food, new String[] {
				"name", "content" }, new int[] { R.id.a_dish_detail_food_name,
				R.id.a_dish_detail_food_numbers }), null, null, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 获取菜谱详情头布局view
	 */
	public View getHeadView() {
		// Each call inflates a new view and replaces headView, so setData affects only the view
		// returned by the latest call.
		headView = LayoutInflater.from(context).inflate(R.layout.a_dish_detail_head, null);
		return headView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.a_dish_detail_tofav) {
			if (FavorManager.getInstance().isCanFavor(context)) {
				// The state flips before the listener runs, and the button text and background
				// then follow the new state.
				favored = !favored;
				if (favored) {
					if (listener != null) {
						listener.onFave();
					}
				} else {
					if (listener != null) {
						listener.unFave();
					}
				}
				favButton.setText(favored ? "已收藏" : "收藏");
				favButton.setBackgroundResource(favored ? R.drawable.bg_round3_cdcdcd : R.drawable.bg_round3_ff6c00);
			} else {
				FavorManager.getInstance().showHint(context);
			}
		}
	}

	public void setData(Map<String, String> data, boolean isFaved) {
		// Sets the starting state that the first click will toggle.
		favored = isFaved;
		ImageView image = headView.findViewById(R.id.a_dish_detail_img);
		Tools.setImage(context, image, data.get("img"));// 图片
		((TextView) headView.findViewById(R.id.a_dish_detail_name)).setText(data.get("name"));
		((TextView) headView.findViewById(R.id.a_dish_detail_look)).setText(formatCount(data.get("all_click"))
				+ "浏览/" + formatCount(data.get("favorites")) + "收藏");// 浏览和收藏量
		favButton = ((TextView) headView.findViewById(R.id.a_dish_detail_tofav));
		favButton.setText(isFaved ? "已收藏" : "收藏");
		favButton.setBackgroundResource(isFaved ? R.drawable.bg_round3_cdcdcd : R.drawable.bg_round3_ff6c00);
		favButton.setOnClickListener(this);

		TextView info = headView.findViewById(R.id.a_dish_detail_info);
		String tip = data.get("info");
		// An empty info text hides the view, but setText still runs with that value.
		if (TextUtils.isEmpty(tip)) {
			info.setVisibility(View.GONE);
		}
		info.setText(tip);

		TableLayout table = headView.findViewById(R.id.a_dish_detail_food_tab);
		fillFoodTable(table, UtilString.getListMapByJson(data.get("burden")));
	}

	/**
	 * 详情页收藏按钮的回调
	 */
	public interface OnDishDetailListener {
		/**
		 * 用户点击收藏按钮进行收藏
		 */
		public void onFave();

		/**
		 * 用户点击收藏按钮进行取消收藏
		 */
		public void unFave();
	}

}
