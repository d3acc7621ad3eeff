// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which is not served: com.qq.e.ads.nativ.NativeADEventListener.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

/**
 * 一条自渲染广告绑定到view之后的事件：曝光、点击、出错、状态变化。
 */
public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADError(AdError error);

    void onADStatusChanged();
}
