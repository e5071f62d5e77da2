/*
 * Dispatches the page's ad calls, matched by JavaScriptSupport.DA plus a name, to DAManager. For
 * preload and play it wraps the page's callback name in an IDaCallback that turns each ad event
 * into {"r":...} JSON. That JSON is run back in the page through JavaScriptSupport.doJavaScript.
 * Queries such as list and isPreload answer at once on the given callback. initSupport adds the ad
 * source list to the socialIsSupport answer.
 */
package com.sf.flat.sj;

import android.text.TextUtils;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.da.DAManager;
import com.sf.flat.da.callback.IDaCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "D" calls: DAManager's entry points. Every event of a preload or play goes back to
 * the page's callback as {"r":event,...}: loadSuccess, loadFail (m), start, click,
 * close (c: close code, m, e: ad info) and nativeData (d).
 */
public class DAJSDelegate {

    private String getDAFunctionName(String name) {
        return JavaScriptSupport.DA + name;
    }

    /**
     * Returns true once a name is handled and false for any unknown name. A missing required
     * argument makes getInt or getString throw JSONException to the caller.
     */
    public boolean onDA(String functionName, JSONArray jsonArray) throws JSONException {
        DAManager da = DAManager.getInstance();
        if (functionName.equals(getDAFunctionName("list"))) { // 参数: cb
            JSONObject ret = new JSONObject();
            ret.put("r", "ok");
            // The reply looks like {"r":"ok","l":[...]}, built from DAManager's list.
            ret.put("l", new JSONArray(da.getList()));
            back(jsonArray.getString(0), ret);
            return true;
        } else if (functionName.equals(getDAFunctionName("init"))) { // 参数: sid, 可选 超时秒, 过期秒
            // All three arguments are needed for doInitEx. [5, 10, 3600] calls doInitEx(activity,
            // 5, 10, 3600), while [5] or [5, 10] calls doInit(activity, 5), so a lone timeout is
            // dropped.
            if (jsonArray.length() > 2) {
                da.doInitEx(MainActivity.getMainActivity(), jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getInt(2));
            } else {
                da.doInit(MainActivity.getMainActivity(), jsonArray.getInt(0));
            }
            return true;
        } else if (functionName.equals(getDAFunctionName("preload"))) { // 参数: sid, type, code, cb, 可选 param
            da.preload(jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getString(2),
                    callback(jsonArray.getString(3)), jsonArray.optString(4));
            return true;
        } else if (functionName.equals(getDAFunctionName("play"))) { // 参数: sid, type, code, cb, 可选 param, pid
            da.play(jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getString(2),
                    callback(jsonArray.getString(3)), jsonArray.optString(4), jsonArray.optInt(5, 0));
            return true;
        } else if (functionName.equals(getDAFunctionName("isPreload"))) { // 参数: sid, type, code, cb
            boolean ready = da.isPreload(jsonArray.getInt(0), jsonArray.getInt(1), jsonArray.getString(2));
            // success and fail are JSON text and are parsed into an object to be sent.
            back(jsonArray.getString(3), new JSONObject(ready ? JavaScriptSupport.success : JavaScriptSupport.fail));
            return true;
        } else if (functionName.equals(getDAFunctionName("closePlay"))) {
            da.closePlay();
            return true;
        } else if (functionName.equals(getDAFunctionName("closeDraw"))) { // 参数: sid, code
            da.closeDraw(jsonArray.getInt(0), jsonArray.optString(1));
            return true;
        } else if (functionName.equals(getDAFunctionName("enCSJ"))) { // 参数: true/false 或 1/0
            da.enCSJ(enable(jsonArray));
            return true;
        } else if (functionName.equals(getDAFunctionName("enMint"))) {
            da.enMint(enable(jsonArray));
            return true;
        } else if (functionName.equals(getDAFunctionName("enSigmob"))) {
            da.enSigmob(enable(jsonArray));
            return true;
        } else if (functionName.equals(getDAFunctionName("enKuaiShou"))) {
            da.enKuaiShou(enable(jsonArray));
            return true;
        } else if (functionName.equals(getDAFunctionName("enHongYi"))) {
            da.enHongYi(enable(jsonArray));
            return true;
        }
        return false;
    }

    private static boolean enable(JSONArray jsonArray) {
        // Booleans and the strings "true"/"false" are read as they are; otherwise the integer
        // decides. So [true] and [1] enable, while [0], [false] and [] disable.
        return jsonArray.optBoolean(0, jsonArray.optInt(0) != 0);
    }

    /**
     * Answers socialIsSupport with the registered ad sources under "da".
     */
    public void initSupport(JSONObject ret) throws JSONException {
        ret.put("da", new JSONArray(DAManager.getInstance().getList()));
    }

    private static void back(String cb, JSONObject ret) {
        // An empty or null callback name means the page wants no answer, so nothing is run.
        if (!TextUtils.isEmpty(cb)) {
            JavaScriptSupport.get().doJavaScript(cb, ret.toString());
        }
    }

    /**
     * With a null key only "r" is sent; for example, ("cb", "loadFail", "m", "timeout") sends
     * {"r":"loadFail","m":"timeout"}.
     */
    private static void back(String cb, String r, String key, Object value) {
        try {
            JSONObject ret = new JSONObject();
            ret.put("r", r);
            if (key != null) {
                ret.put(key, value);
            }
            back(cb, ret);
        } catch (JSONException ignored) {
        }
    }

    /**
     * A new callback is made for each preload or play, so each one answers only the page callback
     * given with that call.
     */
    private static IDaCallback callback(final String cb) {
        return new IDaCallback() {
            @Override
            public void onLoadSuccess() {
                back(cb, "loadSuccess", null, null);
            }

            @Override
            public void onClose(int reason, String info, JSONObject extra) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("r", "close");
                    ret.put("c", reason);
                    ret.put("m", info);
                    // A null extra leaves "e" out of the object, since JSONObject.put with null
                    // removes the key.
                    ret.put("e", extra);
                    back(cb, ret);
                } catch (JSONException ignored) {
                }
            }

            @Override
            public void onLoadFail(String msg) {
                back(cb, "loadFail", "m", msg);
            }

            @Override
            public void onLoadNativeBaDataSuccess(String data) {
                back(cb, "nativeData", "d", data);
            }

            @Override
            public void onStartPlay() {
                back(cb, "start", null, null);
            }

            @Override
            public void onClick() {
                back(cb, "click", null, null);
            }
        };
    }
}
