/*
 * Asks WeChat for an authorization code with the snsapi_userinfo scope and turns WeChat's reply
 * into a SocialCallback result. auth and login send the same request and differ only in the state
 * string, which WeChat returns along with the code. onResp ignores any reply that is not a
 * send-auth reply. On success it passes code and state, a user cancel calls cancel, and any other
 * error passes WeChat's code and text to fail.
 */
package com.sf.flat.social.auth.core;

import android.app.Activity;

import com.sf.flat.social.social.core.WXSocial;
import com.sf.flat.social.social.core.callback.SocialCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat sign-in: sends WeChat's auth request; WeChat's answer comes back through SocialHandler
 * to onResp, which gives the callback the auth code.
 */
public class WXAuth extends WXSocial {

    public WXAuth(Activity activity, String appkey, SocialCallback callback) {
        super(activity, appkey, callback);
    }

    public void auth() {
        sendAuth("auth");
    }

    public void login() {
        sendAuth("login");
    }

    private void sendAuth(String state) {
        // Sends nothing when WXSocial's unInitInterrupt returns true.
        if (unInitInterrupt()) {
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        // false means the request never left for WeChat and is reported as code 3; true only means
        // it was sent, and the outcome arrives later in onResp.
        if (!iwxapi.sendReq(req) && socialCallback != null) {
            socialCallback.fail(3, "Wechat's auth request was not sent!");
        }
    }

    public boolean isSupport() {
        return !unInitInterrupt();
    }

    /**
     * WeChat's requests to the app are ignored.
     */
    public void onReq(BaseReq baseReq) {
    }

    public void onResp(BaseResp baseResp) {
        if (socialCallback == null || baseResp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
            return;
        }
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            JSONObject data = new JSONObject();
            try {
                data.put("code", resp.code);
                data.put("state", resp.state);
            } catch (JSONException e) {
            }
            socialCallback.success(data);
        } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            socialCallback.cancel();
        } else {
            socialCallback.fail(baseResp.errCode, baseResp.errStr);
        }
    }
}
