/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk; not served by Maven Central).
 * MIntegralSDK: init keeps the app's id and key, as getMTGConfigurationMap puts them. Nothing is
 * sent anywhere.
 */
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    private Map<String, String> mConfig;

    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
        mConfig = config;
    }
}
