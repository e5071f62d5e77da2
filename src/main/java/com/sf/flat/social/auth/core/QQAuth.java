/*
 * Signs a player in with QQ through the Tencent SDK and reports the outcome to a SocialCallback
 * marked with target 3. The constructor creates the SDK instance only when an app id is given;
 * otherwise it fails the callback with code 1. auth and login both start the SDK's login with one
 * shared listener. The SDK delivers its answer when the host passes its activity result to
 * onActivityResult, and the listener turns it into success, fail or cancel.
 */
package com.sf.flat.social.auth.core;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sf.fkyx.R;
import com.sf.flat.social.social.core.BaseSocial;
import com.sf.flat.social.social.core.callback.SocialCallback;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ sign-in through the QQ SDK; its answer comes back in the host activity's onActivityResult.
 */
public class QQAuth extends BaseSocial {
    private Tencent tencent;

    /**
     * The same listener is given to login and to onActivityResultData, so the answer reaches
     * socialCallback through whichever call the SDK uses.
     */
    private final IUiListener listener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (socialCallback != null) {
                // A response that is not a JSONObject still counts as success, with an empty
                // object as its data.
                socialCallback.success(response instanceof JSONObject ? (JSONObject) response : new JSONObject());
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (socialCallback != null) {
                socialCallback.fail(uiError.errorCode, uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (socialCallback != null) {
                socialCallback.cancel();
            }
        }
    };

    public QQAuth(Activity activity, String appkey, SocialCallback callback) {
        super(activity, appkey, callback);
        if (callback != null) {
            // 3 marks QQ as the platform, as SocialCallback lists the targets.
            callback.setTarget(3);
        }
        if (TextUtils.isEmpty(appkey)) {
            if (callback != null) {
                callback.fail(1, "QQ's appId is empty!");
            }
        } else {
            // Only this branch sets tencent; with an empty app id it stays null, and
            // unInitInterrupt then stops every later call without a further callback.
            tencent = Tencent.createInstance(appkey, activity.getApplicationContext());
        }
    }

    /**
     * True when the call must stop: no SDK instance, or QQ is not installed (failure code 2).
     */
    private boolean unInitInterrupt() {
        if (tencent == null) {
            return true;
        }
        // isSupport calls this too, so merely asking whether QQ is supported also fails the
        // callback with code 2 when QQ is missing.
        if (!tencent.isQQInstalled(activity)) {
            if (socialCallback != null) {
                socialCallback.fail(2, getString(R.string.social_uninstall_qq));
            }
            return true;
        }
        return false;
    }

    public void auth() {
        if (!unInitInterrupt()) {
            // "all" is the permission scope asked of the SDK.
            tencent.login(activity, "all", listener);
        }
    }

    public void login() {
        auth();
    }

    public void logout() {
        if (tencent != null) {
            // Does nothing when the constructor made no instance.
            tencent.logout(activity);
        }
    }

    public boolean isSupport() {
        return !unInitInterrupt();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, listener);
    }
}
