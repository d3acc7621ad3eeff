/*
 * An abstract bitmap target created with SimpleTarget's no-size constructor; subclasses implement
 * onResourceReady.
 */
package plug.basic;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 接收LoadImage加载到的Bitmap(原图大小)，使用者实现onResourceReady
 */
public abstract class SubBitmapTarget extends SimpleTarget<Bitmap> {

    public SubBitmapTarget() {
        super();
    }
}
