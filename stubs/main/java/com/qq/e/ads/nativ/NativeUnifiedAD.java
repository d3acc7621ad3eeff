// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which is not served: com.qq.e.ads.nativ.NativeUnifiedAD.
// A request returns the asked number of plain ads with placeholder image URLs the stub server serves.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * 自渲染广告的请求：loadData(count) 之后在主线程回调 onADLoaded 或 onNoAD。
 */
public class NativeUnifiedAD {
    private static final String TAG = "GDT-stand-in";
    private static final String IMG_HOST = "http://img.cookbook.example/ad/";

    private final String appId;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        Log.i(TAG, "loadData appId=" + appId + " posId=" + posId + " count=" + count);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "参数错误：appId或广告位id为空"));
                    return;
                }
                List<NativeUnifiedADData> list = new ArrayList<>();
                for (int i = 1; i <= count; i++) {
                    list.add(new NativeUnifiedADData("推广内容" + i, "广告位" + posId + "的第" + i + "条推广",
                            IMG_HOST + "gdt_" + i + ".png", IMG_HOST + "gdt_icon.png"));
                }
                listener.onADLoaded(list);
            }
        });
    }
}
