package com.sf.flat.social.social.core;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * What SocialHandler hands on: the host's intents and activity results, and WeChat's requests and
 * answers.
 */
public interface ISocial {

    void onNewIntent(Intent intent);

    void onWXAPIHandlerReq(BaseReq baseReq);

    void onWXAPIHandlerResp(BaseResp baseResp);

    /**
     * SocialHandler forwards every result of the host activity, without filtering by request code.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
