/*
 * Builds storage paths: a QQ share-image cache under the app's external cache dir, and a
 * per-package camera album under external storage.
 */
package com.sf.flat.social.share.constant;

import android.content.Context;
import android.os.Environment;

public class ShareImageConstant {

    /**
     * 拍照图片目录
     */
    private static final String cameraPath = "/Album/";


    private static final String sharePath = "/temp/share/";

    private static final String shareQQImgPath = sharePath + "qq/img/";

    public static final String SHARE_IMG_TEMP_SUFFIX = ".temp";

    /**
     * QQ 分享图片的缓存目录
     */
    public static String getShareQQImgPath(Context context) {
        // getExternalCacheDir can return null, which would give "null/temp/share/qq/img/". Paths
        // end in a slash, so file names can be appended directly.
        return context.getExternalCacheDir() + shareQQImgPath;
    }

    /**
     * 拍照图片保存路径
     */

    public static String getCameraSavePath(Context context) {
        // For package a.b this gives <storage root>/a.b/Album/.
        return Environment.getExternalStorageDirectory() + "/" + context.getPackageName() + cameraPath;
    }

}
