/*
 * Lays an AdapterSimple's items out as a grid inside a TableLayout rather than an AdapterView.
 * view rebuilds the table row by row, asking the adapter for each item view, and setClick attaches
 * the optional click handlers by item index. Blank views at the end keep the cells of the last row
 * the same width as those in full rows.
 */
package acore.Logic;

import acore.override.adapter.AdapterSimple;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * 把AdapterSimple的各项按列数排进TableLayout
 */
public class SetDataView {

    /**
     * 表格项的点击
     */
    public interface ClickFunc {
        /**
         * @param index 被点的项在数据中的下标
         * @param view  被点的view
         */
        void click(int index, View view);
    }

    /**
     * 清空table后按columns列填入adapter的全部项(最后一行不满时用空白补齐，列宽一致)
     *
     * @param clickIds   各项中接收点击的子view的id；为null时整项接收点击
     * @param clickFuncs 与clickIds一一对应的点击处理；为null时不处理点击
     * @param width      每项的宽，MATCH_PARENT为平分一行；adapter.viewWidth大于0时用它
     * @param height     每项的高，adapter.viewHeight大于0时用它
     */
    public static void view(TableLayout table, int columns, AdapterSimple adapter, int[] clickIds,
                            final ClickFunc[] clickFuncs, int width, int height) {
        table.removeAllViews();
        table.setStretchAllColumns(true);
        int itemWidth = adapter.viewWidth > 0 ? adapter.viewWidth : width;
        int itemHeight = adapter.viewHeight > 0 ? adapter.viewHeight : height;
        int count = adapter.getCount();
        TableRow row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts every columns items; with columns 3, items 0, 3 and 6 each open a
            // row.
            if (i % columns == 0) {
                row = new TableRow(table.getContext());
                table.addView(row);
            }
            // A null convertView means nothing is recycled: every item view is created fresh for
            // the table.
            View itemView = adapter.getView(i, null, row);
            row.addView(itemView, new TableRow.LayoutParams(itemWidth, itemHeight));
            if (clickFuncs != null) {
                setClick(itemView, i, clickIds, clickFuncs);
            }
        }
        // 补齐最后一行
        if (row != null) {
            // With 7 items and 3 columns, 7 % 3 = 1, so i runs through 1 and 2 and adds two
            // blanks. When count % columns is 0 the loop never starts, so full rows get none.
            for (int i = count % columns; i > 0 && i < columns; i++) {
                row.addView(new View(table.getContext()), new TableRow.LayoutParams(itemWidth, itemHeight));
            }
        }
    }

    private static void setClick(View itemView, final int index, int[] clickIds, ClickFunc[] clickFuncs) {
        for (int k = 0; k < clickFuncs.length; k++) {
            // clickFuncs[k] is paired with clickIds[k]. With clickIds null, every handler goes
            // onto the item view itself, and since setOnClickListener replaces the previous
            // listener, only the last handler stays.
            View clickView = clickIds == null ? itemView : itemView.findViewById(clickIds[k]);
            final ClickFunc func = clickFuncs[k];
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the data position captured for this item; v is the child view that
                    // was tapped.
                    func.click(index, v);
                }
            });
        }
    }
}
