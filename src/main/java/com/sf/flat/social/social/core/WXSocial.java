/*
 * Sets up the WeChat open SDK for social actions. The constructor tags the callback with target 1,
 * then either reports an empty key as failure 1 or creates and registers the API. unInitInterrupt
 * returns true when an action must stop.
 */
package com.sf.flat.social.social.core;

import android.app.Activity;
import android.text.TextUtils;

import com.sf.fkyx.R;
import com.sf.flat.social.social.core.callback.SocialCallback;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXSocial extends BaseSocial {
    protected IWXAPI iwxapi;

    protected WXSocial(Activity activity, String appkey, SocialCallback callback) {
        super(activity, appkey, callback);
        if (callback != null) {
            callback.setTarget(1);
        }
        if (TextUtils.isEmpty(appkey)) {
            if (callback != null) {
                callback.fail(1, "Wechat's appId or secretId is empty!");
            }
        } else {
            iwxapi = WXAPIFactory.createWXAPI(activity, appkey, true);
            iwxapi.registerApp(appkey);
        }
    }

    protected boolean unInitInterrupt() {
        // A null API means the constructor already reported the empty key, so no second failure is
        // sent here.
        if (iwxapi == null) {
            return true;
        }
        if (!iwxapi.isWXAppInstalled()) {
            if (socialCallback != null) {
                socialCallback.fail(2, getString(R.string.social_uninstall_wx));
            }
            return true;
        }
        return false;
    }
}
