/*
 * Reuses AdapterClassify's typing, title binding and tap wiring, and replaces only the category
 * cell with a name-only layout.
 */
package amodule.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garretix.homecoke.R;

import java.util.List;
import java.util.Map;

/**
 * 分类页底部面板的网格：和AdapterClassify一样按"type"分组标题和分类项，分类项只有名字。
 */
public class AdapterClassifyTwo extends AdapterClassify {

    public AdapterClassifyTwo(Context context, List<Map<String, String>> data) {
        super(context, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated cell; it caches no fields, which is why bindItem looks the name view up on
            // each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.a_classify_two_item, parent, false)) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Map<String, String> map) {
        ((TextView) holder.itemView.findViewById(R.id.classify_two_item_name)).setText(map.get("name"));
    }
}
