// 替身：穿山甲（Pangle）SDK 的广告请求参数，只含本项目调用的成员
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    /**
     * Pangle's AdSlot offers getters such as getCodeId; here fields are read package-privately.
     */
    final String codeId;
    final float expressWidth;
    final float expressHeight;

    private AdSlot(Builder builder) {
        this.codeId = builder.codeId;
        this.expressWidth = builder.expressWidth;
        this.expressHeight = builder.expressHeight;
    }

    public static class Builder {
        private String codeId;
        private float expressWidth;
        private float expressHeight;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        /** 模板广告的期望大小（dp） */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
