// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.TTAdConfig.
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;

/**
 * TTAdSdk.init 的配置，由 Builder 生成。
 */
public class TTAdConfig {
    String appId;
    String appName;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean allowShowPageWhenScreenLock;
    boolean debug;
    int[] directDownloadNetworkType = new int[0];
    boolean supportMultiProcess;
    String[] needClearTaskReset = new String[0];
    TTCustomController customController;

    private TTAdConfig() {
    }

    @Override
    public String toString() {
        return "appId=" + appId + ", appName=" + appName + ", titleBarTheme=" + titleBarTheme
                + ", allowShowNotify=" + allowShowNotify + ", allowShowPageWhenScreenLock=" + allowShowPageWhenScreenLock
                + ", debug=" + debug + ", directDownloadNetworkType=" + Arrays.toString(directDownloadNetworkType)
                + ", supportMultiProcess=" + supportMultiProcess + ", needClearTaskReset=" + Arrays.toString(needClearTaskReset)
                + ", canUseLocation=" + (customController == null || customController.isCanUseLocation());
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        public Builder titleBarTheme(int theme) {
            config.titleBarTheme = theme;
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            config.allowShowNotify = allow;
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            config.allowShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder debug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            config.directDownloadNetworkType = types;
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            config.supportMultiProcess = support;
            return this;
        }

        public Builder needClearTaskReset(String... activities) {
            config.needClearTaskReset = activities;
            return this;
        }

        public Builder customController(TTCustomController controller) {
            config.customController = controller;
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
