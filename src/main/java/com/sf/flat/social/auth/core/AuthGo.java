/*
 * Keeps one shared instance that sends authorization and login requests to a WeChat or QQ helper,
 * chosen by platform code. It stores the most recent helper of each kind in a field, so later
 * WeChat request and response callbacks and activity results reach it. getInstance also registers
 * the instance with SocialHandler. auth or login must run before those callbacks arrive, or they
 * are dropped.
 */
package com.sf.flat.social.auth.core;

import android.app.Activity;
import android.content.Intent;

import com.sf.flat.social.auth.core.callback.SocialAuthCallback;
import com.sf.flat.social.auth.core.callback.SocialLoginCallback;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.social.social.core.ISocial;
import com.sf.flat.social.social.core.SocialHandler;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * @description: 授权
 */
public class AuthGo implements ISocial {


    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built instance
     * to another thread.
     */
    private static volatile AuthGo sInstance;
    private SocialConfig.Builder builder;
    private WXAuth wxAuth;
    private QQAuth qqAuth;

    private AuthGo() {
        // The builder is read once here, and each later request reads its app ids from it.
        this.builder = SocialConfig.getInstance().getBuilder();
    }

    public static AuthGo getInstance() {
        if (sInstance == null) {
            synchronized (AuthGo.class) {
                if (sInstance == null) {
                    sInstance = new AuthGo();
                }
            }
        }
        // The instance is handed to SocialHandler so callback routing can find it; this runs on
        // every call until that field is set.
        if (SocialHandler.authGo == null) {
            SocialHandler.authGo = sInstance;
        }
        return sInstance;
    }

    // platform: 1 = WeChat, 3 = QQ
    public void auth(Activity activity, int platform, SocialAuthCallback socialAuthCallback) {
        // Any code other than 1 or 3 does nothing, and the callback is never invoked.
        switch (platform) {
            case 1:
                authWX(activity, socialAuthCallback);
                break;
            case 3:
                authQQ(activity, socialAuthCallback);
                break;
            default:
                break;
        }
    }

    public void login(Activity activity, int platform, SocialLoginCallback socialLoginCallback) {
        switch (platform) {
            case 1:
                loginWX(activity, socialLoginCallback);
                break;
            case 3:
                loginQQ(activity, socialLoginCallback);
                break;
            default:
                break;
        }
    }

    public void logout(Activity activity, int platform) {
        switch (platform) {
            case 1:
                // WeChat has no logout step here.
                break;
            case 3:
                if (qqAuth != null) {
                    qqAuth.logout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 授权微信
     */
    public void authWX(Activity activity, SocialAuthCallback socialAuthCallback) {
        // Each request replaces the stored helper, so only the latest request's callback receives
        // WeChat responses.
        wxAuth = new WXAuth(activity, builder.getWxAppId(), socialAuthCallback);
        wxAuth.auth();
    }

    /**
     * 授权QQ
     */
    public void authQQ(Activity activity, SocialAuthCallback socialAuthCallback) {
        qqAuth = new QQAuth(activity, builder.getQqAppId(), socialAuthCallback);
        qqAuth.auth();
    }

    /**
     * loginWX
     */
    public void loginWX(Activity activity, SocialLoginCallback socialLoginCallback) {
        wxAuth = new WXAuth(activity, builder.getWxAppId(), socialLoginCallback);
        wxAuth.login();
    }

    /**
     * loginQQ
     */
    public void loginQQ(Activity activity, SocialLoginCallback socialLoginCallback) {
        qqAuth = new QQAuth(activity, builder.getQqAppId(), socialLoginCallback);
        qqAuth.login();
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    // handle action

    @Override
    public void onWXAPIHandlerReq(BaseReq baseReq) {
        // A response that arrives before any WeChat request has a null helper and is ignored.
        if (wxAuth != null) {
            wxAuth.onReq(baseReq);
        }
    }

    @Override
    public void onWXAPIHandlerResp(BaseResp baseResp) {
        if (wxAuth != null) {
            wxAuth.onResp(baseResp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is passed on unchecked, and the QQ helper decides whether the result is
        // its own.
        if (qqAuth != null) {
            qqAuth.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isSupportWX(Activity activity) {
        try {
            // This replaces the stored WeChat helper with one holding a null callback. An
            // exception while building or checking it gives false.
            wxAuth = new WXAuth(activity, builder.getWxAppId(), null);
            if (wxAuth != null) {
                return wxAuth.isSupport();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean isSupportQQ(Activity activity) {
        try {
            // This replaces the stored QQ helper, as isSupportWX does for WeChat.
            qqAuth = new QQAuth(activity, builder.getQqAppId(), null);
            if (qqAuth != null) {
                return qqAuth.isSupport();
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean isSupportWB(Activity activity) {
        // Weibo is always reported as unsupported.
        return false;
    }

}
