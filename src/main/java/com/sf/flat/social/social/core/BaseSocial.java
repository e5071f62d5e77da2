package com.sf.flat.social.social.core;

import android.app.Activity;

import com.sf.flat.social.social.core.callback.SocialCallback;

/**
 * A call to one social platform, made from an activity and answered through its callback (which
 * may be null).
 */
public abstract class BaseSocial {
    protected Activity activity;
    protected SocialCallback socialCallback;

    /**
     * appkey is not kept here; each subclass uses it itself.
     */
    protected BaseSocial(Activity activity, String appkey, SocialCallback callback) {
        this.activity = activity;
        this.socialCallback = callback;
    }

    /**
     * Needs the activity given to the constructor to be non-null.
     */
    protected String getString(int resId) {
        return activity.getString(resId);
    }
}
