/*
 * A tab strip for a ViewPager that builds one equal-width TextView tab per adapter page, titled by
 * getPageTitle, and draws an indicator line along its bottom. setViewPager attaches a page
 * listener and builds the tabs. Scroll callbacks store the current position and offset, which
 * onDraw uses to slide the indicator between two tabs, and page selection recolors the tab text.
 * Clicking a tab moves the pager to that page.
 */
package acore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.homecoke.R;

/**
 * ViewPager的标签条：每页一个标签(文字取adapter.getPageTitle)，平分宽度，选中的标签文字变色并在下方画指示线；
 * 点标签切到那一页，滑动页面时指示线跟着移动。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * Left page index and scroll fraction from the latest onPageScrolled; onDraw places the
     * indicator from these two values alone.
     */
    private int currentPosition = 0;
    private float currentOffset = 0f;

    private Paint indicatorPaint;
    private int indicatorHeight;
    private int textColor;
    private int selectedTextColor;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            // Redraw on every scroll step so the indicator follows the finger.
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            // Text colors follow the pager's current item, not the scroll position, so they change
            // only when a page becomes selected.
            updateTabStyles();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // fillViewport stretches the container to the strip's width so the weighted tabs share the
        // whole width.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this turns it back on so the indicator is drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = getResources().getDimensionPixelSize(R.dimen.acore_tab_indicator_height);
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setColor(getResources().getColor(R.color.acore_tab_indicator));
        textColor = getResources().getColor(R.color.acore_tab_text);
        selectedTextColor = getResources().getColor(R.color.acore_tab_text_selected);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have an adapter, because notifyDataSetChanged reads it right
        // away.
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    /**
     * 按ViewPager的adapter重建标签，并标出当前页
     */
    public void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch; call this again after the adapter's pages or titles
        // change.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        currentPosition = pager.getCurrentItem();
        // The offset is reset so the indicator sits fully under the current tab until the next
        // scroll callback.
        currentOffset = 0f;
        updateTabStyles();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // Zero width with weight 1 gives every tab an equal share of the container's width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }

    private void updateTabStyles() {
        int selected = pager.getCurrentItem();
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setSelected(i == selected);
            ((TextView) tab).setTextColor(i == selected ? selectedTextColor : textColor);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there are no tabs or the stored position has no tab.
        if (currentPosition >= tabsContainer.getChildCount()) {
            return;
        }
        View tab = tabsContainer.getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // 滑动中：指示线在当前标签和下一个之间
        if (currentOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend by offset: current tab 0–200, next tab 200–400 and offset 0.25 give
            // left 50 and right 250.
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        int height = getHeight();
        // The indicator fills indicatorHeight pixels along the strip's bottom edge.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
