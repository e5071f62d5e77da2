/*
 * Handles the page's social calls, matched by JavaScriptSupport.Social plus a name. Sign-in and
 * sign-out go to AuthGo; image shares become an RxBus event, and MainActivity comes back through
 * wxShareImageImpl or wxShareImageTimeLine with the picked image. Every platform result reaches
 * the page through PageCallback. The WeChat and QQ app ids are loaded into SocialConfig the first
 * time any call needs AuthGo or WXShare.
 */
package com.sf.flat.sj;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.event.Events;
import com.sf.flat.social.auth.core.AuthGo;
import com.sf.flat.social.auth.core.callback.SocialAuthCallback;
import com.sf.flat.social.auth.core.callback.SocialLoginCallback;
import com.sf.flat.social.share.core.WXShare;
import com.sf.flat.social.social.config.SocialConfig;
import com.sf.flat.support.utils.LogHelper;
import com.sf.flat.support.utils.RxBus;
import com.sf.flat.support.utils.Utils;
import com.sf.flat.support.utils.XFramework;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "S" calls: sign-in through WeChat (platform 1) or QQ (platform 3) and WeChat image
 * share. A call that waits for another app is held in Utils (setCallback) until it is answered;
 * MainActivity.onResume answers {"r":"fail"} for one left unanswered.
 */
public class SocialJSDelegate {

    /**
     * Log tag for answers sent to the page.
     */
    public static final String TAG = "SocialJSDelegate";

    /**
     * Answers the page's callback in the {"r":...} form with what the platform gave.
     */
    private static class PageCallback implements SocialAuthCallback, SocialLoginCallback {
        /**
         * The page's JavaScript callback name that gets the answer.
         */
        private final String callback;
        /**
         * Set by the sign-in code through setTarget and sent back as "platform"; it stays 0 if
         * never set.
         */
        private int target;

        PageCallback(String callback) {
            this.callback = callback;
        }

        @Override
        public void setTarget(int target) {
            this.target = target;
        }

        @Override
        public void success(JSONObject data) {
            answer("ok", data);
        }

        @Override
        public void fail(int errorCode, String msg) {
            // For example, fail(-2, "denied") on platform 1 answers
            // {"err":-2,"msg":"denied","r":"fail","platform":1}.
            JSONObject data = new JSONObject();
            try {
                data.put("err", errorCode);
                data.put("msg", msg);
            } catch (JSONException e) {
            }
            answer("fail", data);
        }

        @Override
        public void cancel() {
            answer("cancel", new JSONObject());
        }

        private void answer(String r, JSONObject data) {
            // The Utils flags are updated before the page's callback runs.
            Utils.isSocialCB = true;
            Utils.isSocial = false;
            try {
                // "r" and "platform" are written into the platform's own data, so they overwrite
                // any keys of the same name.
                data.put("r", r);
                data.put("platform", target);
            } catch (JSONException e) {
            }
            LogHelper.e(TAG, "answer " + callback + " " + r);
            JavaScriptSupport.get().doJavaScript(callback, data.toString());
        }
    }

    private String getSocialFunctionName(String name) {
        return JavaScriptSupport.Social + name;
    }

    /**
     * The app ids come from the strings wxAppId and qqAppId, set into SocialConfig before the
     * first social call.
     */
    private SocialConfig.Builder getSocialConfig() {
        // The builder is shared. The ids are read from resources only while wxAppId is still null,
        // so later calls reuse them.
        SocialConfig.Builder builder = SocialConfig.getInstance().getBuilder();
        if (builder.getWxAppId() == null) {
            Context ctx = XFramework.getApplicationContext();
            builder.setWxAppId(Utils.getString(ctx, "wxAppId")).setQqAppId(Utils.getString(ctx, "qqAppId"));
        }
        return builder;
    }

    private AuthGo getAuthGo() {
        // Called for its side effect, so AuthGo runs with the app ids already set.
        getSocialConfig();
        return AuthGo.getInstance();
    }

    /**
     * Returns true for a handled name and false otherwise. Missing required arguments throw
     * JSONException to the caller.
     */
    public boolean onSocial(String functionName, JSONArray jsonArray) throws JSONException {
        if (functionName.equals(getSocialFunctionName("auth"))) { // 参数: platform, callback
            int platform = jsonArray.getInt(0);
            String callback = jsonArray.getString(1);
            // The callback is registered with Utils before auth leaves for the other app, so it
            // stays pending until PageCallback answers or onResume fails it.
            Utils.setCallback(callback);
            getAuthGo().auth(MainActivity.getMainActivity(), platform, new PageCallback(callback));
            return true;
        } else if (functionName.equals(getSocialFunctionName("login"))) { // 参数: platform, callback
            int platform = jsonArray.getInt(0);
            String callback = jsonArray.getString(1);
            Utils.setCallback(callback);
            getAuthGo().login(MainActivity.getMainActivity(), platform, new PageCallback(callback));
            return true;
        } else if (functionName.equals(getSocialFunctionName("logout"))) { // 参数: platform, 可选的 callback
            // Logout reports success right after AuthGo.logout, without any platform result;
            // optString yields null when no callback is given.
            getAuthGo().logout(MainActivity.getMainActivity(), jsonArray.getInt(0));
            String callback = jsonArray.optString(1, null);
            if (!TextUtils.isEmpty(callback)) {
                JavaScriptSupport.get().doJavaScript(callback, JavaScriptSupport.success);
            }
            return true;
        } else if (functionName.equals(getSocialFunctionName("wxShareImage"))) { // 参数: callback; 分享到好友
            shareImage(1, jsonArray.getString(0));
            return true;
        } else if (functionName.equals(getSocialFunctionName("wxShareImageTimeLine"))) { // 参数: callback; 分享到朋友圈
            shareImage(2, jsonArray.getString(0));
            return true;
        }
        return false;
    }

    /**
     * MainActivity opens the gallery and hands the picked image to wxShareImageImpl (type 1) or
     * wxShareImageTimeLine (type 2).
     */
    private void shareImage(int type, String callback) {
        Utils.setCallback(callback);
        // Only the request is posted here; the share itself starts once MainActivity has a picked
        // image.
        RxBus.getInstance().post(new Events.WXShareEvent(type, callback));
    }

    public void wxShareImageImpl(Bitmap bmp, String callback) {
        // Type 1 shares to a chat session.
        wxShareImage(bmp, callback, SendMessageToWX.Req.WXSceneSession);
    }

    public void wxShareImageTimeLine(Bitmap bmp, String callback) {
        // Type 2 shares to the Moments timeline.
        wxShareImage(bmp, callback, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void wxShareImage(Bitmap bmp, String callback, int scene) {
        // A new WXShare is made for each share, and its PageCallback answers the page's callback
        // directly.
        new WXShare(MainActivity.getMainActivity(), getSocialConfig().getWxAppId(), new PageCallback(callback))
                .shareImage(bmp, scene);
    }

    /**
     * What the page can sign in with: wx, qq, wb (1 or 0); Weibo never.
     */
    public void initSupport(JSONObject ret) throws JSONException {
        // Each flag is 1 or 0 as AuthGo reports for this activity; for example, WeChat installed
        // but not QQ gives {"wx":1,"qq":0,"wb":0}.
        Activity activity = MainActivity.getMainActivity();
        AuthGo authGo = getAuthGo();
        ret.put("wx", authGo.isSupportWX(activity) ? 1 : 0);
        ret.put("qq", authGo.isSupportQQ(activity) ? 1 : 0);
        ret.put("wb", authGo.isSupportWB(activity) ? 1 : 0);
    }
}
