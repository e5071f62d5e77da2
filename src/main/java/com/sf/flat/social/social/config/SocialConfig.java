/*
 * A single process-wide SocialConfig holds one Builder whose setters return the builder, so app
 * ids can be chained. Ids set through getInstance().getBuilder() are seen by every later reader,
 * such as SocialHandler reading the WeChat id. Ids never set stay null.
 */
package com.sf.flat.social.social.config;

/**
 * The app ids of the social platforms, held in one shared builder.
 */
public class SocialConfig {

    private static final SocialConfig sInstance = new SocialConfig();

    /**
     * Final, so configuring always means changing this one builder, never replacing it.
     */
    private final Builder builder = new Builder();

    private SocialConfig() {
    }

    public static SocialConfig getInstance() {
        return sInstance;
    }

    public Builder getBuilder() {
        return builder;
    }

    public static class Builder {
        private String wxAppId;
        private String qqAppId;

        public String getWxAppId() {
            return wxAppId;
        }

        public Builder setWxAppId(String wxAppId) {
            this.wxAppId = wxAppId;
            return this;
        }

        public String getQqAppId() {
            return qqAppId;
        }

        public Builder setQqAppId(String qqAppId) {
            this.qqAppId = qqAppId;
            return this;
        }
    }
}
