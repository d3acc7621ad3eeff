/*
 * Shows meal-time dish recommendations as a swipeable tab pager, with one TimeView page for each
 * entry of tabTitles. It opens on the page given by the launching intent's "index" extra. onCreate
 * reads that index, sets up the layout, wires the back and search buttons in initView, and then
 * builds the pages in initViewPager, which needs viewPager and tabStrip already found. A page
 * loads its data through initData when it is first shown and again each time it is selected, and
 * onResume and onDestroy are forwarded to every TimeView page.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;
import acore.widget.PagerSlidingTabStrip;

import amodule.adapter.AdapgerViewPager;
import amodule.view.TimeView;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.garretix.homecoke.R;

import java.util.ArrayList;

import third.umeng.XHClick;

public class TimeDish extends BaseActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ArrayList<View> pageViews;
	/**
	 * Each title gets one TimeView page, and the page's position plus one is passed to
	 * setTimeData, so positions 0, 1 and 2 become 1, 2 and 3.
	 */
	private String[] tabTitles = { "早餐", "午餐", "晚餐" };
	/**
	 * Index of the page shown first. It must fall within the page count, because initViewPager
	 * passes it straight to pageViews.get.
	 */
	private int currentIndex = 0;
	private String statId = "ADa_dishrecommend";

	@SuppressWarnings("deprecation")
	private void initViewPager() {
		ArrayList<String> tabTitleList = new ArrayList<>();
		for (String tabTitle : tabTitles)
			tabTitleList.add(tabTitle);
		pageViews = new ArrayList<>();
		for (int i = 0, size = tabTitleList.size(); i < size; i++) {
			TimeView timeView = new TimeView(this);
			timeView.setTimeData(this, i + 1);
			pageViews.add(timeView);
		}
		AdapgerViewPager adapgerViewPager = new AdapgerViewPager(pageViews, tabTitleList);
		viewPager.setAdapter(adapgerViewPager);
		// A limit equal to the page count keeps every page attached while swiping, so no page is
		// rebuilt when the user comes back to it.
		viewPager.setOffscreenPageLimit(tabTitleList.size());
		viewPager.setCurrentItem(currentIndex);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				tabStrip.notifyDataSetChanged();
				Log.i("zyj", "position:::" + position);
				// Guards the cast and get so that a position outside the built pages is ignored.
				if (pageViews.size() > position)
					((TimeView) pageViews.get(position)).initData();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// setCurrentItem ran before the listener was added, so onPageSelected never fires for the
		// starting page. That page is therefore loaded explicitly on the next line.
		tabStrip.setViewPager(viewPager);
		((TimeView) pageViews.get(currentIndex)).initData();
	}

	private void initView() {
		viewPager = findViewById(R.id.tab_viewpager);
		tabStrip = findViewById(R.id.tab);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.class_search).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.class_search:
				XHClick.mapStat(this, statId, "搜索", "");
				startActivity(new Intent(this, HomeSearch.class));
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Placed ahead of initActivity, because Android accepts requestWindowFeature only before
		// content is added to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With no extras, or no "index" key, currentIndex stays 0 and the first tab opens.
			currentIndex = bundle.getInt("index", 0);
		}
		initActivity("三餐推荐", 2, 0, 0, R.layout.a_time_dish);
		initView();
		initViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initViewPager has built the pages.
		if (pageViews != null && !pageViews.isEmpty()) {
			for (View pageView : pageViews) {
				if (pageView instanceof TimeView) {
					((TimeView) pageView).onDestroy();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (pageViews != null && !pageViews.isEmpty()) {
			for (View pageView : pageViews) {
				if (pageView instanceof TimeView) {
					((TimeView) pageView).onResume();
				}
			}
		}
	}
}
