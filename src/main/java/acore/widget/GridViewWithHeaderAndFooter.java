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
 * 可加头部和底部view的GridView：头部、底部各占整行(第一格放view并撑满整行宽，其余格留空)，
 * 数据的最后一行不满时补空格，底部总是从新的一行开始。addHeaderView/addFooterView要在setAdapter之前调用。
 */
public class GridViewWithHeaderAndFooter extends GridView {

    private final ArrayList<View> headerViews = new ArrayList<>();
    private final ArrayList<View> footerViews = new ArrayList<>();
    private HeaderFooterAdapter wrapAdapter;
    /** setNumColumns设的列数(GridView的构造函数中就会设置，所以不给初值) */
    private int requestedColumns;

    public GridViewWithHeaderAndFooter(Context context) {
        super(context);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public int getHeaderViewCount() {
        return headerViews.size();
    }

    public int getFooterViewCount() {
        return footerViews.size();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (wrapAdapter != null) {
            wrapAdapter.release();
        }
        wrapAdapter = adapter == null ? null : new HeaderFooterAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    /**
     * 取原来的adapter(不含头部、底部)
     */
    public ListAdapter getWrappedAdapter() {
        return wrapAdapter == null ? null : wrapAdapter.adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 自动列数时列数在测量后才知道
        if (wrapAdapter != null && wrapAdapter.columns != getColumns()) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    /**
     * 当前列数；还没测量时用设定的列数(自动列数时为1)
     */
    private int getColumns() {
        int columns = getNumColumns();
        if (columns <= 0) {
            columns = requestedColumns;
        }
        return Math.max(columns, 1);
    }

    /**
     * 撑满整行宽的格子，放头部或底部的view
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth()
                    - GridViewWithHeaderAndFooter.this.getPaddingLeft() - GridViewWithHeaderAndFooter.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 头部、底部所在行的空格，与同一行第一格一样高
     */
    private class SpaceView extends View {
        private View rowFirst;

        SpaceView(Context context, View rowFirst) {
            super(context);
            this.rowFirst = rowFirst;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = rowFirst == null ? 0 : rowFirst.getMeasuredHeight();
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    private class HeaderFooterAdapter extends BaseAdapter {
        final ListAdapter adapter;
        int columns;
        private final ArrayList<FullWidthLayout> headerCells = new ArrayList<>();
        private final ArrayList<FullWidthLayout> footerCells = new ArrayList<>();
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderFooterAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            columns = getColumns();
            adapter.registerDataSetObserver(observer);
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public void notifyDataSetChanged() {
            columns = getColumns();
            super.notifyDataSetChanged();
        }

        /** 数据部分占的格数(补满最后一行) */
        private int dataCells() {
            int count = adapter.getCount();
            return (count + columns - 1) / columns * columns;
        }

        @Override
        public int getCount() {
            return (headerViews.size() + footerViews.size()) * columns + dataCells();
        }

        /** 数据的下标；头部、底部和补的空格为-1 */
        private int dataIndex(int position) {
            int index = position - headerViews.size() * columns;
            return index >= 0 && index < adapter.getCount() ? index : -1;
        }

        @Override
        public Object getItem(int position) {
            int index = dataIndex(position);
            return index < 0 ? null : adapter.getItem(index);
        }

        @Override
        public long getItemId(int position) {
            int index = dataIndex(position);
            return index < 0 ? -1 : adapter.getItemId(index);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = dataIndex(position);
            return index >= 0 && adapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = dataIndex(position);
            return index < 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER : adapter.getItemViewType(index);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCellCount = headerViews.size() * columns;
            if (position < headerCellCount) {
                return rowCell(headerViews, headerCells, position / columns, position % columns);
            }
            int index = position - headerCellCount;
            if (index < adapter.getCount()) {
                return adapter.getView(index, convertView, parent);
            }
            if (index < dataCells()) {
                // 数据最后一行补的空格，与这一行的格子一样高
                int rowFirstPosition = position - position % columns;
                View rowFirst = parent.getChildCount() > 0 ? findRowFirst(parent, rowFirstPosition) : null;
                return new SpaceView(parent.getContext(), rowFirst);
            }
            int footerCell = index - dataCells();
            return rowCell(footerViews, footerCells, footerCell / columns, footerCell % columns);
        }

        private View findRowFirst(ViewGroup parent, int position) {
            int childIndex = position - getFirstVisiblePosition();
            return childIndex >= 0 && childIndex < parent.getChildCount() ? parent.getChildAt(childIndex) : null;
        }

        /**
         * 头部/底部所在行的一格：第一格是放view的撑满整行的格子，其余为空格
         */
        private View rowCell(ArrayList<View> views, ArrayList<FullWidthLayout> cells, int row, int column) {
            while (cells.size() <= row) {
                cells.add(null);
            }
            FullWidthLayout cell = cells.get(row);
            if (cell == null) {
                cell = new FullWidthLayout(getContext());
                View view = views.get(row);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                cell.addView(view);
                cells.set(row, cell);
            }
            if (column == 0) {
                return cell;
            }
            return new SpaceView(getContext(), cell);
        }
    }
}
