/*
 * A fixed-column GridView that can show footer views, each as a full row below the data.
 * setAdapter wraps the given adapter in FooterAdapter, which pads the last data row with invisible
 * cells and then appends one row of columns cells per footer. The first cell of a footer row is a
 * FullWidthLayout that holds the footer view and measures itself to the grid's whole inner width;
 * the other cells are invisible SpaceViews. The cell arithmetic relies on columns, which is stored
 * by the setNumColumns override.
 */
package acore.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 可加底部view的GridView(固定列数)：底部view占整行(第一格放view并撑满整行宽，其余格留空)，
 * 数据的最后一行不满时补空格，底部总是从新的一行开始。addFooterView要在setAdapter之前调用。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    /**
     * Footers are shown in the order they were added, one row each.
     */
    private final ArrayList<View> footerViews = new ArrayList<>();
    /**
     * Null until setAdapter runs, so getWrappedAdapter may only be called after it.
     */
    private FooterAdapter wrapAdapter;
    /** setNumColumns设的列数(GridView的构造函数中就会设置，所以不给初值) */
    private int columns;

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Each call makes a new wrapper that registers an observer on the inner adapter, so inner
        // data changes update the padded and footer counts.
        wrapAdapter = new FooterAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * 取原来的adapter(不含底部)
     */
    public ListAdapter getWrappedAdapter() {
        return wrapAdapter.adapter;
    }

    @Override
    public void setNumColumns(int numColumns) {
        columns = numColumns;
        // Stored before calling super so the adapter arithmetic sees the new count.
        super.setNumColumns(numColumns);
    }

    /**
     * 撑满整行宽的格子，放底部的view
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The footer cell takes the grid's full width minus horizontal padding instead of one
            // column's width: a 720px grid with 16px padding on each side gives 688. It draws over
            // the empty cells next to it, which are invisible.
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            // Before the grid has been measured the width is 0 or less, and the spec given by the
            // grid is kept.
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 补的空格，与同一行第一格一样高(GridView按一行最后一格定下一行的位置)
     */
    private class SpaceView extends View {
        /**
         * The view whose height this spacer copies; it may be null, which gives a height of 0.
         */
        private View rowFirst;

        SpaceView(Context context, View rowFirst) {
            super(context);
            this.rowFirst = rowFirst;
            // INVISIBLE keeps the cell's space in the layout without drawing anything.
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowFirst == null ? 0 : rowFirst.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class FooterAdapter extends BaseAdapter {
        final ListAdapter adapter;
        private final ArrayList<FullWidthLayout> footerCells = new ArrayList<>();

        FooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // Only onChanged is forwarded, so the grid relayouts with the new padded and footer
            // counts.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        /** 数据部分占的格数(补满最后一行) */
        private int dataCells() {
            // Rounds the item count up to whole rows: 7 items in 3 columns give (7 + 2) / 3 * 3 =
            // 9 cells, and 0 items give 0.
            return (adapter.getCount() + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            // For 7 items, 3 columns and 2 footers: 2 * 3 + 9 = 15 cells.
            return footerViews.size() * columns + dataCells();
        }

        @Override
        public Object getItem(int position) {
            // Padding and footer positions have no data item and return null, and getItemId below
            // returns -1 for them.
            return position < adapter.getCount() ? adapter.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < adapter.getCount() ? adapter.getItemId(position) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False because padding and footer cells report themselves disabled in isEnabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < adapter.getCount() && adapter.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Padding and footer cells use the header/footer type, which AbsListView does not
            // recycle, so they never come back as convertView for the inner adapter.
            return position < adapter.getCount() ? adapter.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < adapter.getCount()) {
                return adapter.getView(position, convertView, parent);
            }
            if (position < dataCells()) {
                // 数据最后一行补的空格，与这一行的格子一样高
                int childIndex = position - position % columns - getFirstVisiblePosition();
                // If the row start is not among the current children, the spacer gets null and
                // measures 0 high.
                View rowFirst = childIndex >= 0 && childIndex < parent.getChildCount() ? parent.getChildAt(childIndex) : null;
                return new SpaceView(parent.getContext(), rowFirst);
            }
            // Index within the footer cells: position 12 with 9 data cells is footer cell 3, which
            // is row 1, column 0.
            int footerCell = position - dataCells();
            return footerCell(footerCell / columns, footerCell % columns);
        }

        /**
         * 底部所在行的一格：第一格是放view的撑满整行的格子，其余为空格
         */
        private View footerCell(int row, int column) {
            // Wrappers are created lazily up to the requested row and cached, so each footer view
            // is added to exactly one FullWidthLayout and never gets a second parent.
            while (footerCells.size() <= row) {
                FullWidthLayout cell = new FullWidthLayout(getContext());
                cell.addView(footerViews.get(footerCells.size()));
                footerCells.add(cell);
            }
            FullWidthLayout cell = footerCells.get(row);
            // The spacers in a footer row take the height of that row's footer cell.
            return column == 0 ? cell : new SpaceView(getContext(), cell);
        }
    }
}
