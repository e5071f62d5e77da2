/*
 * Holds the content of one share, built only through the three factory methods. Each factory sets
 * target and just the fields its kind of share uses; the others stay null. For the web kind, image
 * holds the cover picture.
 */
package com.sf.flat.social.share.core.entities;

import android.graphics.Bitmap;

import com.sf.flat.social.social.annotation.ParamsRequired;

/**
 * What to share and to which platform (target: 1 = WeChat, 3 = QQ, 5 = Weibo).
 */
public class ShareEntity {
    protected int target;
    protected String title;
    protected String content;
    protected String targetUrl;
    protected Bitmap image;

    /**
     * Protected, so entities come only from the factories or from subclasses.
     */
    protected ShareEntity(int target) {
        this.target = target;
    }

    public static ShareEntity createTextInfo(int target, @ParamsRequired String title) {
        ShareEntity entity = new ShareEntity(target);
        entity.title = title;
        return entity;
    }

    public static ShareEntity createImageInfo(int target, @ParamsRequired Bitmap bitmap) {
        ShareEntity entity = new ShareEntity(target);
        entity.image = bitmap;
        return entity;
    }

    public static ShareEntity createWebInfo(int target, @ParamsRequired String title, @ParamsRequired String content,
                                            @ParamsRequired String targetUrl, @ParamsRequired Bitmap coverImage) {
        ShareEntity entity = new ShareEntity(target);
        entity.title = title;
        entity.content = content;
        entity.targetUrl = targetUrl;
        entity.image = coverImage;
        return entity;
    }
}
