package com.sf.flat.da.callback;

import org.json.JSONObject;

/**
 * What an ad source reports back for one preload or play.
 */
public interface IDaCallback {
    void onLoadSuccess();

    void onClose(int clkCnt, String iid, JSONObject ext);

    void onLoadFail(String msg);

    void onLoadNativeBaDataSuccess(String NativeDataObj);

    void onStartPlay();

    void onClick();
}
