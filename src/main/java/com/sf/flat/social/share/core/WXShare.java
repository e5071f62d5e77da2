/*
 * Sends a bitmap to WeChat as an image message with a scaled thumbnail, to the chat or Moments
 * scene the caller picks. The callback hears success as soon as sendReq accepts the request.
 * Success therefore means the request was handed to WeChat, not that the user finished sharing; a
 * refused send fails with code 3.
 */
package com.sf.flat.social.share.core;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sf.flat.social.social.core.WXSocial;
import com.sf.flat.social.social.core.callback.SocialCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import org.json.JSONObject;

/**
 * Shares an image to WeChat; the callback hears whether the request reached WeChat.
 */
public class WXShare extends WXSocial {

    private static final int THUMB_SIZE = 150;

    public WXShare(Activity activity, String appkey, SocialCallback callback) {
        super(activity, appkey, callback);
    }

    /**
     * scene: SendMessageToWX.Req.WXSceneSession (a chat) or WXSceneTimeline (Moments).
     */
    public void shareImage(Bitmap bitmap, int scene) {
        if (unInitInterrupt()) {
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bitmap));
        // The thumbnail is 150 px wide and keeps the aspect ratio: a 1080x1920 bitmap gives
        // 150*1920/1080 = 266 by integer division. The inner max keeps the divisor from being
        // zero, the outer keeps the height at least 1.
        int thumbHeight = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, thumbHeight, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each share's transaction id differ from the last.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = iwxapi.sendReq(req);
        if (socialCallback != null) {
            if (sent) {
                socialCallback.success(new JSONObject());
            } else {
                socialCallback.fail(3, "Wechat's share request was not sent!");
            }
        }
    }
}
