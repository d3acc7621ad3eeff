/*
 * Lists the dishes the user has viewed, or their favourite dishes when the "isFav" extra is true,
 * read page by page from a UserFavHistorySqlite table. loadManager drives the paging: its two
 * callbacks call loadData, which reads ten rows on a background thread and posts them to handler.
 * As a result dataList, tempList and the adapter change only on the main thread. When the ad
 * config allows it, one GDT native ad is kept as adItem and inserted at position 1 of the list.
 * getView sizes and binds ad rows differently from dish rows. Rows can be removed one at a time,
 * or all at once, which also empties the table.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.override.adapter.AdapterSimple;
import acore.tools.Tools;
import acore.widget.DownRefreshList;

import amodule.activity.main.Main;
import amodule.activity.main.MainHomePageNew;
import amodule.db.UserFavHistorySqlite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.xh.windowview.XhDialog;
import com.garretix.homecoke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import third.ad.tools.AdConfigTools;
import third.ad.tools.GdtAdTools;
import third.umeng.XHClick;
import xh.basic.internet.UtilInternet;

/**
 * 用户的收藏/浏览记录
 */
public class UserFavor extends BaseActivity implements OnClickListener {
	/**
	 * Points at the favourites table or the history table, chosen in initView by isFavMode.
	 */
	private UserFavHistorySqlite historyDb;
	private DownRefreshList listView;
	/**
	 * dataList backs the adapter, and tempList holds the last page read from the database.
	 */
	private ArrayList<Map<String, String>> dataList, tempList;
	private AdapterSimple adapter;

	private Handler handler = null;
	/**
	 * Message codes handled by handler. For msgLoad, arg1 is 1 only when the rows are page 1.
	 */
	private final int msgLoad = 2, msgNoData = 3;
	private boolean isRefreshing = false;
	/**
	 * Set once from the intent. It selects the table, stat id, ad key, title and empty-list text.
	 */
	private boolean isFavMode = false;
	private TextView clearButton;
	private String statId = "ADa_my_browsing";

	/**
	 * The single ad that was loaded. Its row in dataList is adItem, which is marked by "isAd" set
	 * to "2".
	 */
	private NativeUnifiedADData nativeAd;
	private String adKey;
	private String adId;
	private Map<String, String> adItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isFavMode = intent.getBooleanExtra("isFav", false);

		// These are the defaults for history mode; favourites mode replaces them below. loadAd may
		// later replace adId with an id from the ad config.
		adKey = "userHistoryDish";
		adId = GdtAdTools.DISH_HISTORY_LIST_NATIVE;
		String title = "浏览记录";
		if (isFavMode) {
			statId = "ADa_my_favor";
			adKey = "userFavDish";
			adId = GdtAdTools.DISH_FAV_LIST_NATIVE;
			title = "我的收藏";
		}

		initActivity(title, 2, 0, R.layout.a_title_bar, R.layout.a_user_dish);

		initView();
	}

	private void initView() {
		String nodataStr;
		if (isFavMode) {
			historyDb = new UserFavHistorySqlite(this, UserFavHistorySqlite.TABLE_FAV_DISH, UserFavHistorySqlite.FAV_VERSION);
			nodataStr = "您的收藏夹还空空如也哦~";
		} else {
			historyDb = new UserFavHistorySqlite(this, UserFavHistorySqlite.TABLE_HISTORY_DISH, UserFavHistorySqlite.HISTORY_VERSION);
			nodataStr = "您的浏览夹还空空如也哦~";
		}

		clearButton = findViewById(R.id.righ_tv);
		clearButton.setText("全部清除");
		clearButton.setOnClickListener(this);

		((TextView) findViewById(R.id.user_dish_nodata_tv)).setText(nodataStr);
		findViewById(R.id.user_dish_golook).setOnClickListener(this);

		dataList = new ArrayList<>();
		tempList = new ArrayList<>();

		listView = findViewById(R.id.user_dish_list);
		adapter = new AdapterSimple(listView, dataList, R.layout.a_user_fav_his_item, new String[] { "dishImg", "dishName", "dishFav" }, new int[] { R.id.user_dish_item_img, R.id.user_dish_item_name, R.id.user_dish_item_fav }) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				final View itemView = super.getView(position, convertView, parent);
				if (itemView != null) {
					ImageView img = itemView.findViewById(R.id.user_dish_item_img);
					RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) (img.getLayoutParams());
					// Dish rows get a fixed dp_220 height, while ad rows keep a 1280x720 shape
					// across the screen width. For example, a width of 1080 gives 1080*720/1280 =
					// 607 px.
					if (TextUtils.isEmpty(dataList.get(position).get("isAd"))) {
						imgParams.height = Tools.getDimen(UserFavor.this, R.dimen.dp_220);
					} else {
						int displayWidth = getWindowManager().getDefaultDisplay().getWidth();
						imgParams.height = (720 * displayWidth) / 1280;
					}
					itemView.findViewById(R.id.user_dish_item_fav).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The row is deleted from the table by its numeric "dishId" and then
							// from the list by the position captured for this view.
							historyDb.deleteById(Integer.parseInt(dataList.get(position).get("dishId")));
							dataList.remove(position);
							adapter.notifyDataSetChanged();
							Tools.showToast(UserFavor.this, "取消成功");
						}
					});

					final OnClickListener clickListener = new OnClickListener() {
						@Override
						public void onClick(View view) {
							// An ad row passes the click to GdtAdTools with the bound item view.
							// Every other row records a stat and opens DishDetail with the row's
							// "dishCode".
							if ("2".equals(dataList.get(position).get("isAd"))) {
								if (nativeAd != null && itemView != null) {
									GdtAdTools.newInstance().onAdClick(nativeAd, itemView);
								}
							} else {
								if (isFavMode)
									XHClick.mapStat(UserFavor.this, statId, "收藏内容点击", "");
								else
									XHClick.mapStat(UserFavor.this, statId, "浏览内容点击", "");
								Intent intent = new Intent(UserFavor.this, DishDetail.class);
								intent.putExtra("code", dataList.get(position).get("dishCode"));
								startActivity(intent);
							}
						}
					};
					itemView.setOnClickListener(clickListener);
					// An ad row is rebound to the ad each time it is drawn and shows the ad icon
					// layout. A dish row sends clicks on native_ad_click_view to the same listener
					// as the whole item.
					if ("2".equals(dataList.get(position).get("isAd"))) {
						onAdShow(dataList.get(position), itemView);
						itemView.findViewById(R.id.click_view).setVisibility(View.GONE);
						itemView.findViewById(R.id.native_ad_icon_layout).setVisibility(View.VISIBLE);
					} else {
						itemView.findViewById(R.id.native_ad_click_view).setOnClickListener(clickListener);
						itemView.findViewById(R.id.click_view).setVisibility(View.VISIBLE);
						itemView.findViewById(R.id.native_ad_icon_layout).setVisibility(View.GONE);
					}
				}

				return itemView;
			}
		};

		// A Handler built with no Looper argument uses the looper of the thread that creates it,
		// which here is the main thread.
		handler = new Handler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// A load hands its page here, so the lists change on this thread only.
				if (msg.obj != null) {
					// The msgNoData sent by clear-all carries no obj, so tempList keeps the
					// previous page's rows in that case.
					tempList = (ArrayList<Map<String, String>>) msg.obj;
				}
				switch (msg.what) {
				case msgNoData:
					clearButton.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.user_fav_nodata).setVisibility(View.VISIBLE);
					currentPage = loadManager.changeMoreBtn(UtilInternet.FLAG_OK, everyPage, tempList.size(), currentPage, dataList.size() == 0);
					break;
				case msgLoad:
					// On a page-1 load the list views are made visible again and dataList is
					// emptied before the new rows are added, so a refresh replaces the list
					// instead of growing it.
					isRefreshing = msg.arg1 == 1;
					if (isRefreshing) {
						clearButton.setVisibility(View.VISIBLE);
						listView.setVisibility(View.VISIBLE);
						findViewById(R.id.user_fav_nodata).setVisibility(View.GONE);

						dataList.clear();
					}
					dataList.addAll(tempList);

					// The ad goes back in only on a refresh that has at least one row. Index 1
					// places it after the first dish, or at the end when there is only one dish.
					if (isRefreshing && adItem != null && dataList.size() > 0) {
						dataList.add(1, adItem);
					}

					adapter.notifyDataSetChanged();

					currentPage = loadManager.changeMoreBtn(UtilInternet.FLAG_OK, everyPage, tempList.size(), currentPage, dataList.size() == 0);

					listView.onRefreshComplete();
					break;
				}
			}
		};

		// The first listener loads the next page and the second resets to page 1; both go through
		// loadData.
		loadManager.setLoading(listView, adapter, true, new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(false);
			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}
		});

		loadAd();
	}

	/**
	 * Runs only when the ad config enables "gdt" for adKey, and it asks for one native ad. A
	 * configured id, when present, replaces the default adId.
	 */
	public void loadAd() {
		if (AdConfigTools.getInstance().isShowAd(this, adKey, "gdt")) {
			String id = AdConfigTools.getInstance().getAdIdData(this, adKey, "gdt");
			if (id != null) {
				adId = id;
			}

			GdtAdTools.newInstance().loadNativeAD(this, adId, 1, new GdtAdTools.GdtNativeCallback() {
				@Override
				public void onNativeLoad(List<NativeUnifiedADData> data) {
					if (data.size() > 0) {
						// Only the first returned ad is used. Its title and image become a row map
						// shaped like a dish row, so that AdapterSimple can fill the same views.
						nativeAd = data.get(0);
						GdtAdTools.newInstance().getNativeData(null, nativeAd, GdtAdTools.newInstance().new AddAdView() {
							@Override
							public void addAdView(String desc, String title, String iconUrl, String imgUrl, OnClickListener listener) {
								adItem = new HashMap<>();
								adItem.put("dishName", title);
								adItem.put("dishImg", imgUrl);
								adItem.put("isAd", "2");
								adItem.put("ad", "广告");
								adItem.put("isShow", "false");

								// If the list is still empty when the ad arrives, nothing is
								// inserted here. The next refresh adds adItem instead, because the
								// handler inserts it after clearing.
								if (dataList.size() > 0) {
									dataList.add(1, adItem);
									adapter.notifyDataSetChanged();
								}
							}
						});
					} else {
						Tools.showLog("fav no Ad");
					}
				}

				@Override
				public void onADStatusChanged(NativeUnifiedADData nativeUnifiedADData) {
				}

				@Override
				public void onNativeFail(NativeUnifiedADData nativeUnifiedADData, String from) {

				}
			});
		}
	}

	/**
	 * Marks the row as shown and binds nativeAd to the row's container, with native_ad_click_view
	 * as its click view. It then moves the container's last child, when that child is an
	 * ImageView, into the row's icon layout at a dp_12 height.
	 */
	public void onAdShow(Map<String, String> map, View convertView) {
		Tools.showLog("onAdShow");
		if (nativeAd != null && convertView != null) {
			map.put("isShow", "true");

			Tools.showLog("onAdShow 22222");
			NativeAdContainer container = convertView.findViewById(R.id.native_ad_container);

			List<View> clickViews = new ArrayList<>();
			clickViews.add(convertView.findViewById(R.id.native_ad_click_view));

			nativeAd.bindAdToView(convertView.getContext(), container, null, clickViews);

			// getChildCount() - 1 > -1 holds only when the container has at least one child.
			if (container != null && container.getChildCount() - 1 > -1) {
				View child = container.getChildAt(container.getChildCount() - 1);
				RelativeLayout iconLayout = convertView.findViewById(R.id.native_ad_icon_layout);
				if (child instanceof ImageView
						&& iconLayout != null) {
					container.removeView(child);

					int iconHeight = Tools.getDimen(UserFavor.this, R.dimen.dp_12);
					// The width keeps the child's aspect ratio at a dp_12 height, e.g. 40x20 with
					// iconHeight = 24 gives iconWidth = 48.
					int iconWidth = child.getLayoutParams().width * iconHeight / child.getLayoutParams().height;

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);
					iconLayout.addView(child, params);
				}
			}
		}
	}

	private void loadData(final boolean isReset) {
		// A reset starts again at page 1, and any other call moves on to the next page.
		if (isReset)
			currentPage = 1;
		else
			currentPage++;
		loadManager.changeMoreBtn(UtilInternet.FLAG_OK, -1, -1, currentPage, dataList.size() == 0);
		// The page is copied to a final local, so the thread queries the page that was current
		// when the call was made, even if currentPage changes later.
		final int page = currentPage;
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<Map<String, String>> rows = historyDb.getDataInDB(page, 10);
				// An empty first page shows the empty-state layout, while an empty later page
				// still goes through msgLoad with zero rows.
				if (page == 1 && rows.size() == 0)
					handler.obtainMessage(msgNoData, rows).sendToTarget();// 没有数据的时候，弹出提示层
				else {
					handler.obtainMessage(msgLoad, page == 1 ? 1 : 0, 0, rows).sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_dish_golook:
			XHClick.mapStat(UserFavor.this, statId, "推荐点击", "");
			finish();
			// Closes this screen and then switches the main activity's tab to MainHomePageNew
			// through the static Main.mainActivity.
			Main.mainActivity.setCurrentTabByClass(MainHomePageNew.class);
			break;
		case R.id.righ_tv:
			String confirmTitle = "确定清除全部浏览吗？";
			if (isFavMode) {
				confirmTitle = "确定清除全部收藏吗？";
			}
			final XhDialog dialog = new XhDialog(this);
			dialog.setTitle(confirmTitle).setCanselButton("取消", new OnClickListener() {
				@Override
				public void onClick(View v) {
					XHClick.mapStat(UserFavor.this, statId, "全部清除", "取消");
					dialog.cancel();
				}
			}).setSureButton("清除", new OnClickListener() {
				@Override
				public void onClick(View v) {
					XHClick.mapStat(UserFavor.this, statId, "全部清除", "确定");
					dialog.cancel();
					// The table is emptied first, then the list, and msgNoData then hides the list
					// and the clear button and shows the empty-state layout.
					historyDb.deleteAll();
					dataList.clear();
					adapter.notifyDataSetChanged();
					handler.sendEmptyMessage(msgNoData);
				}
			}).show();
			break;
		}
	}
}
