package com.sf.flat.social.social.core.callback;

import org.json.JSONObject;

/**
 * The answer of a social call. target: the platform (1 = WeChat, 3 = QQ).
 */
public interface SocialCallback {

    /**
     * The platform class sets this, as QQAuth does in its constructor.
     */
    void setTarget(int target);

    /**
     * data: what the platform answered (WeChat auth: code, state; QQ: openid, access_token, ...).
     */
    void success(JSONObject data);

    void fail(int errorCode, String msg);

    void cancel();
}
