// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTCustomController.
package com.bytedance.sdk.openadsdk;

/**
 * 应用对SDK取用设备信息的控制；子类覆盖要改的项。
 */
public abstract class TTCustomController {
    /** SDK是否可以读取位置 */
    public boolean isCanUseLocation() {
        return true;
    }
}
