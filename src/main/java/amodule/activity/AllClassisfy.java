/*
 * A screen with two pages, dish categories and ingredient categories, shown in a ViewPager, each
 * page being a ClassView's view with a matching tab above it. Clicking a tab moves the pager; page
 * selection, and the first page at startup, goes through selectPage, which recolors the tabs and
 * calls init on that page's ClassView.
 */
package amodule.activity;

import acore.override.activity.BaseActivity;

import amodule.adapter.AdapgerViewPager;
import amodule.view.ClassView;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.ArrayList;

/**
 * 全部分类：菜谱分类和食材分类两页，每页是一个ClassView，选中时才加载。
 */
public class AllClassisfy extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView[] tabViews;
    private ClassView[] classViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("全部分类", 2, 0, R.layout.a_title_bar, R.layout.a_all_classify);
        initViewPager();
    }

    private void initViewPager() {
        tabViews = new TextView[]{(TextView) findViewById(R.id.all_classify_tab_dish), (TextView) findViewById(R.id.all_classify_tab_ingre)};
        // The order here must match tabViews, since the same index links a tab, its ClassView and
        // its page.
        classViews = new ClassView[]{new ClassView(this, ClassView.TYPE_CLASS), new ClassView(this, ClassView.TYPE_INGREDIENT)};
        ArrayList<View> pageViews = new ArrayList<>();
        for (int i = 0; i < classViews.length; i++) {
            pageViews.add(classViews[i].getView());
            // The tag holds the page index that onClick passes to the pager.
            tabViews[i].setTag(i);
            tabViews[i].setOnClickListener(this);
        }
        viewPager = findViewById(R.id.all_classify_viewpager);
        viewPager.setAdapter(new AdapgerViewPager(pageViews));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }
        });
        // The listener does not fire for the starting page, so page 0 is selected by hand.
        selectPage(0);
    }

    /**
     * 标出选中的tab，并加载这一页(ClassView只加载一次)
     */
    private void selectPage(int position) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setTextColor(getResources().getColor(i == position ? R.color.main_tab_text_selected : R.color.main_tab_text_normal));
        }
        // init is called on every selection of this page, not only the first.
        classViews[position].init();
    }

    @Override
    public void onClick(View v) {
        // Moving the pager fires onPageSelected, which then recolors the tabs through selectPage.
        viewPager.setCurrentItem((Integer) v.getTag());
    }
}
