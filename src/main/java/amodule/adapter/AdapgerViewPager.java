/*
 * A PagerAdapter over a caller-built list of page views, with optional page titles. Each page's
 * key object is its view itself, added to the container when instantiated and removed when
 * destroyed.
 */
package amodule.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager适配器：每页是一个已经建好的View，可带每页的标题(给tab条显示)。
 */
public class AdapgerViewPager extends PagerAdapter {

    /**
     * The caller's list is kept as given, and every page view is reused on each instantiation.
     */
    private ArrayList<View> pageViews;
    private ArrayList<String> pageTitles;

    public AdapgerViewPager(ArrayList<View> pageViews) {
        this.pageViews = pageViews;
    }

    public AdapgerViewPager(ArrayList<View> pageViews, ArrayList<String> pageTitles) {
        this.pageViews = pageViews;
        this.pageTitles = pageTitles;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view as the key, so a key matches only its own page view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = pageViews.get(position);
        // The view must have no parent here; destroyItem removes it, so the same view can be added
        // again later.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * 没有标题时返回null
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // When titles are given, the list needs one entry per page index.
        return pageTitles == null ? null : pageTitles.get(position);
    }
}
