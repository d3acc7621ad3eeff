// Stand-in for the Tencent MTA statistics SDK, which is not served: com.tencent.stat.MtaSDkException.
package com.tencent.stat;

/**
 * MTA启动失败，例如应用要求的SDK版本高于当前SDK。
 */
public class MtaSDkException extends Exception {
    public MtaSDkException(String message) {
        super(message);
    }
}
