/*
 * Builds share payloads for one target by forwarding each factory call to ShareEntity with the
 * fixed target code 5. The factories return whatever ShareEntity builds, not this subclass.
 */
package com.sf.flat.social.share.core.entities;

import android.graphics.Bitmap;

import com.sf.flat.social.social.annotation.ParamsRequired;

public class WBShareEntity extends ShareEntity {
    /**
     * Private, so no code outside this class can create an instance. The static factories are the
     * only entry points.
     */
    private WBShareEntity() {
        super(5);
    }

    public static ShareEntity createTextInfo(@ParamsRequired String title) {
        return ShareEntity.createTextInfo(5, title);
    }

    public static ShareEntity createImageInfo(@ParamsRequired Bitmap bitmap) {
        return ShareEntity.createImageInfo(5, bitmap);
    }

    public static ShareEntity createWebInfo(@ParamsRequired String title, @ParamsRequired String content,
                                            @ParamsRequired String targetUrl, @ParamsRequired Bitmap coverImage) {
        return ShareEntity.createWebInfo(5, title, content, targetUrl, coverImage);
    }
}
