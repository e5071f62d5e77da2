/*
 * Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk; not served by Maven Central).
 * TTAdConfig: the settings TTAdSdk.init takes. The stand-in keeps the app id; the other settings
 * concern screens, notifications and downloads it does not have, so they are accepted and unused.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    String appId;

    private TTAdConfig() {
    }

    public static class Builder {
        private final TTAdConfig mConfig = new TTAdConfig();

        public Builder appId(String appId) {
            mConfig.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public Builder useTextureView(boolean use) {
            return this;
        }

        public Builder titleBarTheme(int theme) {
            return this;
        }

        public Builder allowShowNotify(boolean allow) {
            return this;
        }

        public Builder allowShowPageWhenScreenLock(boolean allow) {
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public Builder directDownloadNetworkType(int... types) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder asyncInit(boolean async) {
            return this;
        }

        public TTAdConfig build() {
            return mConfig;
        }
    }
}
