package com.sf.flat.da.callback;

import org.json.JSONObject;

/**
 * What an ad source reports back for one preload or play.
 */
public interface IDaCallback {
    void onLoadSuccess();

    /**
     * DAJSDelegate passes these on to the page as c, m and e.
     */
    void onClose(int reason, String info, JSONObject extra);

    void onLoadFail(String msg);

    /**
     * DAJSDelegate passes data on to the page as "d".
     */
    void onLoadNativeBaDataSuccess(String data);

    void onStartPlay();

    void onClick();
}
