/*
 * Binds a flat list of string maps into a grid where each map's "type" picks either a section
 * title or a category cell. onCreateViewHolder turns the type into a TitleHolder or an ItemHolder.
 * onBindViewHolder fills titles in place, passes cells to bindItem, and wires cell taps to the
 * OnNormalItemClick the caller set. bindItem is the hook that subclasses override to change how a
 * cell is filled.
 */
package amodule.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.garretix.homecoke.R;

import java.util.List;
import java.util.Map;

import plug.basic.LoadImage;

/**
 * 分类页网格：每项的"type"决定样式，100是第一个分组标题，1是其它分组标题(上面留间隔)，
 * 2是分类项(图片和名字)。只有分类项可点击。
 */
public class AdapterClassify extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_FIRST_TITLE = 100;
    public static final int TYPE_ITEM = 2;

    private Context context;
    private List<Map<String, String>> data;
    private OnNormalItemClick onNormalItemClick;

    public AdapterClassify(Context context, List<Map<String, String>> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnNormalItemClick(OnNormalItemClick onNormalItemClick) {
        this.onNormalItemClick = onNormalItemClick;
    }

    @Override
    public int getItemViewType(int position) {
        // A map with no "type", or with a non-numeric one, makes parseInt throw
        // NumberFormatException, so every row needs an integer type.
        return Integer.parseInt(data.get(position).get("type"));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only type 2 gets the cell layout; every other type value, not just 100 and 1, is
        // inflated as a title.
        if (viewType == TYPE_ITEM) {
            return new ItemHolder(inflater.inflate(R.layout.a_classify_item, parent, false));
        }
        return new TitleHolder(inflater.inflate(R.layout.a_classify_item_title, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Map<String, String> map = data.get(position);
        if (holder instanceof TitleHolder) {
            TitleHolder titleHolder = (TitleHolder) holder;
            titleHolder.title.setText(map.get("name"));
            // The gap is hidden only for type 100, so the first section sits flush at the top
            // while each later title keeps its spacing. Visibility is set on every bind because
            // one holder can be recycled between both kinds of title.
            titleHolder.gap.setVisibility(getItemViewType(position) == TYPE_FIRST_TITLE ? View.GONE : View.VISIBLE);
            return;
        }
        bindItem(holder, map);
        // A new listener is set on every bind and reads onNormalItemClick at tap time, so a
        // listener registered after binding still gets taps, and a null one makes taps do nothing.
        // The position reported is the one captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onNormalItemClick != null) {
                    onNormalItemClick.onClic(v, position, map);
                }
            }
        });
    }

    /**
     * 填一个分类项：图片和名字
     */
    protected void bindItem(RecyclerView.ViewHolder holder, Map<String, String> map) {
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.name.setText(map.get("name"));
        // A recycled row shows the placeholder until its own picture arrives (or when it has none).
        itemHolder.img.setImageResource(R.drawable.i_nopic);
        GenericRequestBuilder builder = LoadImage.with(context)
                .load(map.get("img"))
                .setPlaceholderId(R.drawable.i_nopic)
                .setErrorId(R.drawable.i_nopic)
                .build();
        // When LoadImage hands back no request builder, no load starts and the cell keeps the
        // placeholder set above.
        if (builder != null) {
            builder.into(itemHolder.img);
        }
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        View gap;
        TextView title;

        TitleHolder(View itemView) {
            super(itemView);
            gap = itemView.findViewById(R.id.classify_title_gap);
            title = itemView.findViewById(R.id.classify_title_name);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView img;
        TextView name;

        ItemHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.classify_item_img);
            name = itemView.findViewById(R.id.classify_item_name);
        }
    }

    /**
     * 分类项点击
     */
    public interface OnNormalItemClick {
        void onClic(View v, int position, @Nullable Map<String, String> map);
    }
}
