/*
 * Handles the page's analytics calls. onAnalytics matches the function name against
 * JavaScriptSupport.Analytics plus "event" and passes the arguments to MobclickAgent. It returns
 * false for any other name.
 */
package com.sf.flat.sj;

import com.sf.flat.JavaScriptSupport;
import com.sf.flat.support.utils.XFramework;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's "A" calls: its analytics events, handed to MobclickAgent.
 */
public class AnalyticsJSDelegate {

    private String getAnalyticsFunctionName(String name) {
        return JavaScriptSupport.Analytics + name;
    }

    public boolean onAnalytics(String functionName, JSONArray jsonArray) throws JSONException {
        // False lets the caller try another handler.
        if (functionName.equals(getAnalyticsFunctionName("event"))) {
            event(jsonArray);
            return true;
        }
        return false;
    }

    /**
     * 参数: eventId, 可选的参数对象 {key: value}
     */
    private void event(JSONArray jsonArray) throws JSONException {
        // A missing eventId throws JSONException to the caller.
        String eventId = jsonArray.getString(0);
        JSONObject obj = jsonArray.optJSONObject(1);
        // optJSONObject gives null when the second argument is absent or not an object, and then a
        // plain event is sent.
        if (obj == null) {
            MobclickAgent.onEvent(XFramework.getApplicationContext(), eventId);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Values keep their JSON types. For example, ["lv_up", {"lv": 3}] sends onEventObject
            // with {lv=3}.
            params.put(key, obj.get(key));
        }
        MobclickAgent.onEventObject(XFramework.getApplicationContext(), eventId, params);
    }
}
