/*
 * Provides a RelativeLayout base for the parts of the recipe detail screen. Each constructor
 * inflates a given layout into the view itself and then calls the overridable initView, where
 * subclasses look up their children. Subclasses receive data through setData and use the shared
 * helpers to show or hide text and to load network images into ImageViews through LoadImage.
 * Because initView runs inside the superclass constructor, subclass fields that it assigns must
 * not have initializers, or those initializers would overwrite the values afterwards.
 */
package amodule.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.garretix.homecoke.R;

import java.util.Map;

import plug.basic.LoadImage;
import plug.basic.SubBitmapTarget;

import xh.basic.tool.UtilImage;

/**
 * 用于菜谱详情基础View
 */
public class DishBaseView extends RelativeLayout {
    public Context context;
    public Map<String, String> data;
    public int placeholderResId = R.drawable.i_nopic;

    public DishBaseView(Context context, int resource) {
        super(context);
        inflateView(context, resource);
    }

    public DishBaseView(Context context, AttributeSet attrs, int resource) {
        super(context, attrs);
        inflateView(context, resource);
    }

    public DishBaseView(Context context, AttributeSet attrs, int defStyleAttr, int resource) {
        super(context, attrs, defStyleAttr);
        inflateView(context, resource);
    }

    private void inflateView(Context context, int resource) {
        this.context = context;
        // Attaching to this view makes the layout's root a child of the RelativeLayout; initView
        // is called afterwards so that findViewById can see the children.
        LayoutInflater.from(context).inflate(resource, this, true);
        initView();
    }

    public void initView() {

    }

    public void recycleView() {

    }

    /**
     * Recycles the bitmap of a BitmapDrawable shown by the ImageView. The view still references it
     * afterwards, so it should be called only when the view is being discarded.
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    public SubBitmapTarget getTarget(final ImageView image, final String Url) {
        return new SubBitmapTarget() {
            @Override
            public void onResourceReady(Bitmap bitmap,
                                        GlideAnimation<? super Bitmap> glideAnimation) {
                ImageView imageT = null;
                Object tag = image.getTag(R.string.tag);
                // The view's tag holds the last URL requested for it. A bitmap that arrives for an
                // older URL, for example after the view was given new data, is dropped instead of
                // overwriting the newer image.
                if (tag.equals(Url)) {
                    imageT = image;
                }
                if (imageT == null || bitmap == null) {
                    return;
                }

                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                UtilImage.setImgViewByWH(image, bitmap, 0, 0, false);
            }
        };
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Empty or null text hides the view rather than showing a blank line.
     */
    public void setTextView(String text, TextView view) {
        if (!TextUtils.isEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Only strings that start with "http" and are at least 10 characters long are loaded. Other
     * non-null values leave the view visible with its current image. A null url or a missing
     * context returns before the visibility is touched.
     */
    public void setViewImage(ImageView image, String url) {
        if (url == null || context == null) {
            return;
        }
        image.setVisibility(View.VISIBLE);
        if (url.indexOf("http") == 0) {
            if (url.length() < 10) {
                return;
            }

            image.setImageResource(placeholderResId);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The tag is set before the load starts so that getTarget can compare it when the
            // bitmap arrives.
            image.setTag(R.string.tag, url);
            GenericRequestBuilder builder = LoadImage.with(context)
                    .load(url)
                    .setPlaceholderId(placeholderResId)
                    .setErrorId(placeholderResId)
                    .setSaveType("cache")
                    .build();
            if (builder != null) {
                builder.into(getTarget(image, url));
            }
        }
    }

}
