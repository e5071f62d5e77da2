/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * AdSlot: one ad request. The stand-in reads the code id, the ad count and the express size.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    String codeId;
    int adCount = 1;
    int expressWidth;
    int expressHeight;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.adCount = count;
            return this;
        }

        /** Size in dp that an express ad's view is drawn at; 0 height takes the width. */
        public Builder setExpressViewAcceptedSize(int width, int height) {
            mSlot.expressWidth = width;
            mSlot.expressHeight = height;
            return this;
        }

        /** The stand-in's ads are drawn, not pictures, so the image size is not used. */
        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        /** The stand-in opens no other app, so deep links are not used. */
        public Builder setSupportDeepLink(boolean support) {
            return this;
        }

        /** The stand-in's videos have no picture, so the orientation is not used. */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /** The stand-in keeps no per-user reward records, so the user id is not used. */
        public Builder setUserID(String userId) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
