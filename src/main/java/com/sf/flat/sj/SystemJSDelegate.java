/*
 * Answers the page's system calls and keeps string properties for it in a private
 * SharedPreferences file. onSys compares the function name with JavaScriptSupport.Sys followed by
 * each known suffix, reads the arguments by position from the JSON array, and returns true once a
 * name matches; any other name returns false. Calls that ask for a value answer through reply,
 * which runs the page callback named in their first argument.
 */
package com.sf.flat.sj;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.MainActivity;
import com.sf.flat.support.utils.UIKit;
import com.sf.flat.support.utils.XFramework;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "M" calls (the shell's system functions) and its persistent property store.
 */
public class SystemJSDelegate {

    /**
     * Name of the preferences file that getStorage opens for both getProperty and setProperty, so
     * a value set by one is read by the other, also after a restart.
     */
    public static final String JS_LOCAL_STORAGE = "JSlocalStorage";

    private SharedPreferences getStorage() {
        return XFramework.getApplicationContext().getSharedPreferences(JS_LOCAL_STORAGE, Context.MODE_PRIVATE);
    }

    public String getProperty(String key) {
        // Null when the key was never set.
        return getStorage().getString(key, null);
    }

    public void setProperty(String key, String value) {
        // apply updates the in-memory store at once and writes the file in the background, so a
        // following getProperty already sees the value.
        getStorage().edit().putString(key, value).apply();
    }

    private String getSysFunctionName(String name) {
        return JavaScriptSupport.Sys + name;
    }

    public boolean onSys(String functionName, JSONArray jsonArray) throws JSONException {
        if (functionName.equals(getSysFunctionName("orientation"))) { // 参数: Configuration.ORIENTATION_*
            final int orientation = jsonArray.getInt(0);
            // updateOrientation runs later on the main thread through UIKit.post, so onSys returns
            // true before the orientation has changed.
            UIKit.post(() -> MainActivity.getMainActivity().updateOrientation(orientation));
            return true;
        } else if (functionName.equals(getSysFunctionName("vibrate"))) { // 参数: 毫秒
            XFramework.CMDVibrator(jsonArray.getLong(0));
            return true;
        } else if (functionName.equals(getSysFunctionName("isX5"))) { // 参数: callback
            // The first argument is the name of the page callback to answer, not a flag.
            reply(jsonArray.getString(0), MainActivity.getMainActivity().isX5());
            return true;
        } else if (functionName.equals(getSysFunctionName("isUsedX5"))) { // 参数: callback
            reply(jsonArray.getString(0), XFramework.isUsedX5());
            return true;
        } else if (functionName.equals(getSysFunctionName("setUsedX5"))) {
            XFramework.setUsedX5();
            return true;
        } else if (functionName.equals(getSysFunctionName("forceUsedX5"))) { // 重启应用
            MainActivity.getMainActivity().forceUsedX5();
            return true;
        }
        return false;
    }

    private void reply(String callback, boolean value) throws JSONException {
        JSONObject ret = new JSONObject();
        ret.put("r", "ok");
        // The page gets {"r":"ok","value":true or false}; r is always ok, so only value carries
        // the answer.
        ret.put("value", value);
        JavaScriptSupport.get().doJavaScript(callback, ret.toString());
    }
}
