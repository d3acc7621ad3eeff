/*
 * Wraps Glide 3 bitmap loading behind a small builder. with(context) records the context, and the
 * setters record the url, corner radius, placeholder and error resources, and disk-cache mode.
 * build() turns them into a Glide BitmapRequestBuilder, or returns null, and the caller starts the
 * load by passing a target to into(). Rounded corners come from a private BitmapTransformation
 * whose id includes the radius, so Glide caches each radius separately.
 */
package plug.basic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 图片加载(Glide 3)：LoadImage.with(context).load(url).setPlaceholderId(id)...build()得到请求，再into(SubBitmapTarget)
 * 网络图片经Glide的HttpURLConnection加载，按JVM/系统的代理设置
 */
public class LoadImage {
    /** 缓存方式：结果图缓存到磁盘(默认) */
    public static final String SAVE_CACHE = "cache";
    /** 缓存方式：原图和结果图都缓存到磁盘 */
    public static final String SAVE_LONG = "long";
    /** 缓存方式：不缓存到磁盘 */
    public static final String SAVE_NONE = "none";

    /**
     * 应用启动时调用：初始化Glide
     */
    public static void init(Context context) {
        // Glide.get builds the Glide singleton now rather than on the first load.
        Glide.get(context);
    }

    /** 按context加载(Activity时跟随其生命周期) */
    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * 一次图片加载的设置
     */
    public static class Builder {
        private final Context context;
        private String url;
        private int roundPx = 0;
        private int placeholderId = 0;
        private int errorId = 0;
        /**
         * Any string other than SAVE_LONG or SAVE_NONE, including null, is treated by build() as
         * SAVE_CACHE.
         */
        private String saveType = SAVE_CACHE;

        Builder(Context context) {
            this.context = context;
        }

        /** 图片地址(http(s)、file、android.resource等) */
        public Builder load(String url) {
            this.url = url;
            return this;
        }

        /** 圆角半径(px)，0为不切圆角 */
        public Builder setImageRound(int roundPx) {
            this.roundPx = roundPx;
            return this;
        }

        /** 加载中显示的图片资源id，0为没有 */
        public Builder setPlaceholderId(int placeholderId) {
            this.placeholderId = placeholderId;
            return this;
        }

        /** 加载失败显示的图片资源id，0为没有 */
        public Builder setErrorId(int errorId) {
            this.errorId = errorId;
            return this;
        }

        /** 磁盘缓存方式：SAVE_CACHE("cache")、SAVE_LONG("long")、SAVE_NONE("none") */
        public Builder setSaveType(String saveType) {
            this.saveType = saveType;
            return this;
        }

        /**
         * 生成Glide请求(Bitmap)
         * @return 地址为空或activity已销毁时为null
         */
        public BitmapRequestBuilder<String, Bitmap> build() {
            // An empty or null url, or an Activity that is already destroyed, returns null, so
            // callers must check for null before calling into(). The check runs before Glide.with,
            // so a destroyed Activity is never handed to Glide.
            if (TextUtils.isEmpty(url) || context instanceof Activity && ((Activity) context).isDestroyed()) {
                return null;
            }
            BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(url).asBitmap();
            // SAVE_LONG caches both the source and the result (ALL), SAVE_NONE caches nothing, and
            // any other value caches only the transformed result.
            if (SAVE_LONG.equals(saveType)) {
                request = request.diskCacheStrategy(DiskCacheStrategy.ALL);
            } else if (SAVE_NONE.equals(saveType)) {
                request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
            } else {
                request = request.diskCacheStrategy(DiskCacheStrategy.RESULT);
            }
            // A resource id of 0 means unset, so the placeholder and error images are only applied
            // for positive ids.
            if (placeholderId > 0) {
                request = request.placeholder(placeholderId);
            }
            if (errorId > 0) {
                request = request.error(errorId);
            }
            // For example, setImageRound(10) adds a transformation that draws 10 px corners; a
            // radius of 0 or below leaves the bitmap square.
            if (roundPx > 0) {
                request = request.transform(new RoundTransformation(context, roundPx));
            }
            return request;
        }
    }

    /** 圆角 */
    private static class RoundTransformation extends BitmapTransformation {
        private final int roundPx;

        RoundTransformation(Context context, int roundPx) {
            super(context);
            this.roundPx = roundPx;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // Reuses a pooled bitmap of the source size when one is available. The requested
            // outWidth and outHeight are not used, so the output keeps the source dimensions.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP shaders paint the source pixels at their own coordinates; since the rectangle
            // below matches the source size, nothing is stretched.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            // The same radius is used for x and y, so each corner is a circular arc.
            canvas.drawRoundRect(new RectF(0, 0, width, height), roundPx, roundPx, paint);
            return result;
        }

        @Override
        public String getId() {
            // This id becomes part of Glide's cache key, so a 10 px and a 20 px version of the
            // same url are cached as separate results.
            return "plug.basic.LoadImage.Round" + roundPx;
        }
    }
}
