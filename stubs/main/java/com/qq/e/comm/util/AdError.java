// Stand-in for the GDT (Tencent Guangdiantong) ad SDK, which is not served: com.qq.e.comm.util.AdError.
package com.qq.e.comm.util;

/**
 * 广告请求或展示失败的原因：错误码和说明。
 */
public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
