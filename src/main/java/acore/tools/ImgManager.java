/*
 * Compresses a bitmap to JPEG at falling quality until the bytes fit under a kilobyte limit, then
 * returns them as an in-memory input stream. Each pass encodes into a fresh buffer and either
 * returns it or discards it before trying a lower quality.
 */
package acore.tools;

import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import xh.basic.tool.UtilImage;
import xh.basic.tool.UtilLog;

public class ImgManager extends UtilImage {

    /**
     *  将图片压缩到指定大小(kb)以内，返回输入流
     * @param image 要压缩的图片
     * @param compressKb 目标大小(kb)，0为不限制
     * @return 压缩后的输入流
     */
    public static InputStream bitmapToInputStream(Bitmap image, int compressKb) {
        InputStream compressedStream = null;
        int quality = 99; // 压缩比例
        int retryCount = 1;
        // A null image skips the loop, so the method returns null.
        while (image != null && quality >= 0) {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                boolean compress = image.compress(Bitmap.CompressFormat.JPEG, quality, output);
                // retryCount is not reset between passes, so only one retry at quality 99 happens per call,
                // not one per pass.
                while (!compress && retryCount < 2) {
                    UtilLog.reportError("bitmap.compress error:" + retryCount, null);
                    compress = image.compress(Bitmap.CompressFormat.JPEG, 99, output);
                    retryCount++;
                    quality = 99;
                }

                if (!compress) {
                    image.compress(Bitmap.CompressFormat.JPEG, 100, output);
                }

                byte[] bitmapByte = output.toByteArray();
                int sizeKb = bitmapByte.length / 1024;
                // Sizes are whole kilobytes by integer division, so 1023 bytes counts as 0. A
                // limit of 0 returns the first pass. After a failed encode the method returns at
                // once with whatever the buffer holds.
                if (sizeKb < compressKb || (compressKb == 0) || quality <= 3 || !compress) {
                    compressedStream = new ByteArrayInputStream(bitmapByte);
                    output.close();
                    return compressedStream;
                }
                output.close();
                // Steps grow as quality falls: 99, 89, 78, 66, 51, 32, then 1, which the quality
                // <= 3 check returns on the next pass. The clamp to 3 only catches a step that
                // would reach zero or below.
                quality -= 1000 / quality;
                if (quality <= 0) {
                    quality = 3;
                }
            } catch (Exception e) {
                // compressedStream is set only just before a return, so any exception here yields
                // null.
                UtilLog.reportError("\u56fe\u7247\u538b\u7f29", e);
                return compressedStream;
            }
        }
        return compressedStream;
    }
}
