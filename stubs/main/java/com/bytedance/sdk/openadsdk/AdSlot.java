// Stand-in for the Pangle (ByteDance / Chuanshanjia) ad SDK, which is not served: com.bytedance.sdk.openadsdk.AdSlot.
package com.bytedance.sdk.openadsdk;

/**
 * 一次广告请求的参数：广告位、数量、期望尺寸。
 */
public class AdSlot {
    String codeId;
    int adCount = 1;
    boolean supportDeepLink;
    float expressViewWidth, expressViewHeight;
    int imgAcceptedWidth, imgAcceptedHeight;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int count) {
            slot.adCount = count;
            return this;
        }

        public Builder setSupportDeepLink(boolean support) {
            slot.supportDeepLink = support;
            return this;
        }

        /** 模板广告期望的宽高(dp)，高为0时按宽自适应 */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        /** 图片期望的宽高(px) */
        public Builder setImageAcceptedSize(int width, int height) {
            slot.imgAcceptedWidth = width;
            slot.imgAcceptedHeight = height;
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
