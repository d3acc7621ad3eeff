/*
 * Lets AdapterSimple build and bind each row, then recolours one text view per row by cycling
 * through the colour list.
 */
package amodule.adapter;

import acore.override.adapter.AdapterSimple;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 热门分类：和AdapterSimple一样绑定数据，每项的文字按位置轮流使用给定的颜色。
 */
public class AdapterHotClass extends AdapterSimple {

    /** 颜色串，如"#ffea8080"，第i项用colors[i % colors.length] */
    private String[] colors;
    /** 上色的文字控件，即to中的第一个 */
    private int textId;

    public AdapterHotClass(View parent, ArrayList<Map<String, String>> data, String[] colors, int resource, String[] from, int[] to) {
        super(parent, data, resource, from, to);
        this.colors = colors;
        // Only the first target id is recoloured, so to must hold at least one id.
        this.textId = to[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(textId);
        // With five colours the row at position 7 uses colors[2]; an empty array makes the modulo
        // throw ArithmeticException.
        textView.setTextColor(Color.parseColor(colors[position % colors.length]));
        return view;
    }
}
