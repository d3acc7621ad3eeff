/*
 * Sizes an ImageView to a requested width and height, filling in a missing side from the bitmap's
 * aspect ratio, and can scale the bitmap itself to match before showing it.
 */
package xh.basic.tool;

import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 图片工具
 */
public class UtilImage {

    /**
     * 按宽高把图片设到ImageView上
     * @param imgView ImageView
     * @param bitmap  图片
     * @param width   显示宽度(px)；0且height为0时不改变View的大小；只给一边时另一边按图片比例计算
     * @param height  显示高度(px)
     * @param isZoom  true时把图片本身缩放到显示大小再设置(省内存)；false只改变View的大小
     */
    public static void setImgViewByWH(ImageView imgView, Bitmap bitmap, int width, int height, boolean isZoom) {
        if (imgView == null || bitmap == null) {
            return;
        }
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // If both sizes are zero or negative, or the bitmap is empty, sizing is skipped and the
        // bitmap is shown as is; the bw and bh check also keeps the divisions below from dividing
        // by zero.
        if ((width > 0 || height > 0) && bw > 0 && bh > 0) {
            // 只给一边时按图片比例算另一边
            if (width <= 0) {
                // Integer math, e.g. height 300 with a 400x200 bitmap gives width 300*400/200 =
                // 600.
                width = height * bw / bh;
            } else if (height <= 0) {
                height = width * bh / bw;
            }
            ViewGroup.LayoutParams params = imgView.getLayoutParams();
            if (params != null) {
                params.width = width;
                params.height = height;
                imgView.setLayoutParams(params);
            }
            // Scaling only when the target size differs avoids a needless copy; when both sides
            // are given in a different ratio, the image is stretched.
            if (isZoom && width > 0 && height > 0 && (width != bw || height != bh)) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        }
        imgView.setImageBitmap(bitmap);
    }
}
