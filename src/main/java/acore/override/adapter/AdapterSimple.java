/*
 * A SimpleAdapter that lets the owner fix item size and that reads image values in its own way.
 * getView applies viewWidth and viewHeight as AbsListView params only when the parent is an
 * AbsListView, because SetDataView gives TableRow params itself. setViewImage loads URLs through
 * LoadImage, shows "ico" resource ids and hides empty images.
 */
package acore.override.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.bumptech.glide.GenericRequestBuilder;
import com.garretix.homecoke.R;

import java.util.List;
import java.util.Map;

import plug.basic.LoadImage;

/**
 * 列表(ListView、GridView、DownRefreshList)或TableLayout(经SetDataView)用的SimpleAdapter。
 * 绑到ImageView的值：以http或file://开头的用LoadImage加载；"ico"加十进制资源id的显示那个图片；
 * 空值隐藏该ImageView；其它非空值只显示它(保留布局里的图片)。TextView照常显示文字。
 */
public class AdapterSimple extends SimpleAdapter {
    /** 前缀"ico"后面是drawable的十进制id，如"ico2131099810" */
    public static final String ICO_PREFIX = "ico";

    /** 大于0时每一项的宽、高(像素)；0为布局中的大小 */
    public int viewWidth = 0;
    public int viewHeight = 0;

    protected final View parentView;

    /**
     * @param parent 显示这些项的View(ListView、GridView或TableLayout)
     */
    public AdapterSimple(View parent, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(parent.getContext(), data, resource, from, to);
        parentView = parent;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Example: viewWidth 300 and viewHeight 0 in a GridView make each item 300 px wide and
        // wrap_content high. With both at 0 the layout's own params stay.
        if ((viewWidth > 0 || viewHeight > 0) && parentView instanceof AbsListView) {
            view.setLayoutParams(new AbsListView.LayoutParams(
                    viewWidth > 0 ? viewWidth : ViewGroup.LayoutParams.MATCH_PARENT,
                    viewHeight > 0 ? viewHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return view;
    }

    @Override
    public void setViewImage(ImageView v, String value) {
        // An empty value hides the image. VISIBLE is set again below, because a recycled view may
        // have been hidden by an earlier item.
        if (TextUtils.isEmpty(value)) {
            v.setVisibility(View.GONE);
            return;
        }
        v.setVisibility(View.VISIBLE);
        if (value.startsWith("http") || value.startsWith("file://")) {
            GenericRequestBuilder builder = LoadImage.with(v.getContext())
                    .load(value)
                    .setPlaceholderId(R.drawable.i_nopic)
                    .setErrorId(R.drawable.i_nopic)
                    .build();
            // If LoadImage gives no builder, the view keeps its current image.
            if (builder != null) {
                builder.into(v);
            }
        } else if (value.startsWith(ICO_PREFIX) && TextUtils.isDigitsOnly(value.substring(ICO_PREFIX.length()))
                && value.length() > ICO_PREFIX.length()) {
            v.setImageResource(Integer.parseInt(value.substring(ICO_PREFIX.length())));
        }
    }
}
