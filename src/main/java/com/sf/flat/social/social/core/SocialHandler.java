/*
 * Static relay between the host app and the social calls. Host activity results and new intents,
 * and WeChat requests and replies, are passed to authGo, the one ISocial that receives them. Each
 * path does nothing while authGo is null. handleWXIntent builds a WeChat API with whatever WeChat
 * app id SocialConfig holds at that moment and lets it parse the intent.
 */
package com.sf.flat.social.social.core;

import android.content.Context;
import android.content.Intent;

import com.sf.flat.social.social.config.SocialConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands the host activity's results and intents, and WeChat's answers, to authGo (set by
 * AuthGo.getInstance()).
 */
public class SocialHandler {

    /**
     * Public and static: whatever was assigned last receives every event.
     */
    public static ISocial authGo;

    /**
     * Reads authGo as each event arrives, not when created, so a later assignment still takes
     * effect.
     */
    private static final IWXAPIEventHandler wxHandler = new IWXAPIEventHandler() {
        @Override
        public void onReq(BaseReq baseReq) {
            if (authGo != null) {
                authGo.onWXAPIHandlerReq(baseReq);
            }
        }

        @Override
        public void onResp(BaseResp baseResp) {
            if (authGo != null) {
                authGo.onWXAPIHandlerResp(baseResp);
            }
        }
    };

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authGo != null) {
            authGo.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        if (authGo != null) {
            authGo.onNewIntent(intent);
        }
    }

    /**
     * WeChat's request or answer as WXEntryActivity receives it; false when the intent is not
     * WeChat's.
     */
    public static boolean handleWXIntent(Context context, Intent intent) {
        // A new API object is built for each intent; the true argument asks the SDK to check the
        // WeChat app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, SocialConfig.getInstance().getBuilder().getWxAppId(), true);
        return api.handleIntent(intent, wxHandler);
    }
}
