/*
 * Builds a two-pane category browser whose groups come from JSON config: ingredient categories
 * when the type is TYPE_INGREDIENT, dish categories otherwise. The left list shows the groups; the
 * right scroll area shows the selected group's subgroups, each as a three-column table of names.
 * init must run once before use: it creates the handler, parses the left data and wires the list.
 * Selecting a group only records selectedIndex and sends message 1; the handler then rebuilds the
 * right side from classData and, 100 ms later, scrolls both panes, shows the root view and
 * notifies the listener. Tapping a table item records a statistic and opens HomeSearch with that
 * name.
 */
package amodule.view;

import acore.Logic.AppCommon;
import acore.Logic.SetDataView;
import acore.override.adapter.AdapterSimple;
import acore.tools.Tools;
import acore.tools.ToolsDevice;

import amodule.activity.HomeSearch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

import config.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import third.umeng.XHClick;

import xh.basic.tool.UtilString;

public class ClassView {

	public static final int TYPE_CLASS = 1;
	public static final int TYPE_INGREDIENT = 2;

	/**
	 * Called once the handler has rebuilt and shown the right pane; it may be null, in which case
	 * the notification is skipped.
	 */
	private OnClassLoadDataListener loadDataListener;

	private Activity context;
	private View rootView;

	private int type;
	private Handler handler = null;

	private final int listType = TYPE_CLASS;
	private ScrollView rightScrollView;
	private ListView leftListView;
	private LinearLayout rightContainer;

	/**
	 * Parsed config groups, one map per left entry; the same map objects are put into leftData, so
	 * the "title" and "select" keys added to them are shared by both lists.
	 */
	private ArrayList<Map<String, String>> classData;
	private boolean initialized = false;
	/**
	 * Statistics event id sent on item clicks; loadLeftData switches it to the ingredient id when
	 * the type is TYPE_INGREDIENT.
	 */
	private String statTag = "ADa_dish_tag";

	public ClassView(Activity context, int type) {
		this.context = context;
		this.type = type;
		rootView = LayoutInflater.from(context).inflate(R.layout.a_class, null);
	}

	/**
	 * Index into leftData and classData of the group whose subgroups fill the right pane.
	 */
	private int selectedIndex = 0;
	private String selectedTitle = "";
	private ArrayList<Map<String, String>> leftData = null;
	/**
	 * One entry per subgroup of the selected group: a header map holding "classfiyName" at index
	 * 0, followed by that subgroup's items.
	 */
	private ArrayList<ArrayList<Map<String, String>>> rightData = null;

	/**
	 * Reads the config JSON for the current type and turns each group into a left row, with
	 * "title" copied from "name" and "select" set to "0".
	 */
	private void loadLeftData() {
		leftData = new ArrayList<>();
		rightData = new ArrayList<>();

		String classDataStr;
		if (type == TYPE_INGREDIENT) {
			statTag = "ADa_ingredients_tag";// 运营统计用
			// 食材分类数据
			classDataStr = Config.getConfig().getClassFootData(context);
		} else {
			// 分类数据
			classDataStr = Config.getConfig().getClassData(context);
		}

		classData = UtilString.getListMapByJson(classDataStr);
		for (Map<String, String> map : classData) {
			map.put("title", map.get("name"));
			map.put("select", "0");
			leftData.add(map);
		}
		// On the first load the first group, if any, is marked selected and its title kept for
		// click statistics.
		if (selectedIndex == 0 && leftData.size() > 0) {
			selectedTitle = leftData.get(0).get("title");
			leftData.get(0).put("select", "1");
		}
	}

	private void setupLeftList() {
		// The left column takes 180/750 of the screen width, so a 1080 px screen gives 259 px wide
		// rows that are 129 px tall.
		int width = ToolsDevice.getWindowPx(context).widthPixels * 180 / 750;
		final AdapterSimple leftAdapter = new AdapterSimple(leftListView, leftData,
				R.layout.a_xh_classify_item_left, new String[] { "title", "select" }, new int[] {
						R.id.classify_left_title, R.id.classify_left_item });
		leftAdapter.viewWidth = width;
		leftAdapter.viewHeight = width / 2;
		// The "select" value is bound to the row container: "0" draws gray text on a transparent
		// background, any other value draws theme-colored text on white with the left marker line.
		// Returning true stops the adapter from also binding that value, while false lets the
		// title text bind normally.
		leftAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String textRepresentation) {
				if (view.getId() == R.id.classify_left_item) {
					TextView textView = view.findViewById(R.id.classify_left_title);
					if (data.equals("0")) {
						textView.setTextColor(Color.parseColor("#4c4c4c"));
						view.setBackgroundColor(Color.TRANSPARENT);
						view.findViewById(R.id.line_left).setVisibility(View.GONE);
						view.findViewById(R.id.line_right).setVisibility(View.GONE);
					} else {
						textView.setTextColor(Color.parseColor(Tools.getColorStr(context,R.color.theam_color)));
						view.setBackgroundColor(Color.parseColor("#FFFFFF"));
						view.findViewById(R.id.line_left).setVisibility(View.VISIBLE);
						view.findViewById(R.id.line_right).setVisibility(View.GONE);
					}
					return true;
				} else {
					return false;
				}
			}
		});

		leftListView.getLayoutParams().width = width;
		leftListView.setAdapter(leftAdapter);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 统计用
				selectedTitle = leftData.get(position).get("title");
				// Exactly one row ends up with "select" "1", so notifyDataSetChanged repaints the
				// old and new highlight together.
				for (int i = 0; i < leftData.size(); i++) {
					if (i == position) {
						leftData.get(i).put("select", "1");
					} else {
						leftData.get(i).put("select", "0");
					}
				}
				leftAdapter.notifyDataSetChanged();
				selectedIndex = position;
				ClassView.this.handler.sendEmptyMessage(1);
			}
		});
		// Renders the right pane for the initial selection; this needs the handler that init
		// creates before calling this method.
		ClassView.this.handler.sendEmptyMessage(1);
	}

	/**
	 * Parses the "list" JSON of the group at index and then each subgroup's own "list". A header
	 * map carrying the subgroup name is prepended to each, so the subgroup title travels with its
	 * items. If classData is empty, rightData is left empty.
	 */
	private void loadRightData(int index) {
		rightData.clear();
		if (classData.size() > 0) {
			ArrayList<Map<String, String>> rightListData = UtilString.getListMapByJson(classData.get(index).get("list"));
			for (Map<String, String> rightMap : rightListData) {
				ArrayList<Map<String, String>> rightChildData = UtilString.getListMapByJson(rightMap.get("list"));
				Map<String, String> childMap = new HashMap<String, String>();
				childMap.put("classfiyName", rightMap.get("name"));
				rightChildData.add(0, childMap);
				rightData.add(rightChildData);
			}
		}
	}

	/**
	 * Inflates one right-hand block per subgroup into rightContainer and finds it again by child
	 * index i. This only matches because the handler empties the container first.
	 */
	private void fillRightTables(ArrayList<ArrayList<Map<String, String>>> tabData) {
		int size = tabData.size();
		for (int i = 0; i < size; i++) {
			final ArrayList<Map<String, String>> tableData = tabData.get(i);
			LayoutInflater.from(context).inflate(R.layout.a_xh_classify_item_right, rightContainer);
			{
				TextView classfiyName = rightContainer.getChildAt(i).findViewById(
						R.id.classify_right_title);
				classfiyName.setText(tableData.get(0).get("classfiyName"));
				// A subgroup with an empty name hides both its title and its title bar, so its
				// items appear without a heading.
				if (tableData.get(0).get("classfiyName").length() == 0) {
					classfiyName.setVisibility(View.GONE);
					rightContainer.getChildAt(i).findViewById(R.id.classify_right_title_rela).setVisibility(View.GONE);
				}
				// Removes the header map so that the table adapter and the click positions cover
				// only the real items.
				tableData.remove(0);
				int rightWidth = ToolsDevice.getWindowPx(context).widthPixels
						- Tools.getDimen(context, R.dimen.dp_90) - Tools.getDimen(context, R.dimen.dp_30);
				rightWidth /= 3;
				TableLayout tableView = rightContainer.getChildAt(i).findViewById(
						R.id.classify_right_table);
				AdapterSimple tabAdapter = new AdapterSimple(tableView, tableData,
						R.layout.a_xh_classify_item_right_table, new String[] { "name" }, new int[] { R.id.classify_right_table_tv });

				// Lays the items out three per row. Because position indexes tableData after the
				// header was removed, it maps directly to the clicked item's "name".
				SetDataView.view(tableView, 3, tabAdapter, null, new SetDataView.ClickFunc[] { new SetDataView.ClickFunc() {
					@Override
					public void click(int position, View v) {
						XHClick.mapStat(context, statTag, selectedTitle, tableData.get(position).get("name"));
						Intent intentToSearch = new Intent(context, HomeSearch.class);
						intentToSearch.putExtra("searchText", tableData.get(position).get("name"));
						context.startActivity(intentToSearch);
					}
				} }, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	public View getView() {
		return rootView;
	}

	public void init() {
		// Repeat calls do nothing, so the views, handler and listeners are wired only once.
		if (initialized) {
			return;
		}
		initialized = true;
		leftListView = rootView.findViewById(R.id.classify_left_list);
		leftListView.setDivider(null);
		rightContainer = rootView.findViewById(R.id.classify_right_content_layout);
		rightScrollView = rootView.findViewById(R.id.classify_right_scrollView);

		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Message 1 is the only message handled. It rebuilds the right pane for the
				// current selectedIndex, and removeAllViews must run before fillRightTables so
				// that child indexes start at 0.
				if (msg.what == 1) {
					loadRightData(selectedIndex);
					rightContainer.removeAllViews();
					fillRightTables(rightData);
					// The 100 ms delay lets the new tables lay out before both panes are scrolled
					// and the view is revealed.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							rightScrollView.smoothScrollTo(0, 0);
							AppCommon.scorllToIndex(leftListView, selectedIndex);
							rootView.setVisibility(View.VISIBLE);
							if (loadDataListener != null) {
								loadDataListener.loadDataOk();
							}
						}
					}, 100);
				}
				return false;
			}
		});
		loadLeftData();
		setupLeftList();
	}

	public void setLoadDataListener(OnClassLoadDataListener listener) {
		this.loadDataListener = listener;
	}

	public interface OnClassLoadDataListener {
		void loadDataOk();
	}

}
