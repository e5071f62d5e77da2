/*
 * Stand-in for the Mintegral ad SDK (com.mintegral.msdk; not served by Maven Central).
 * MIntegralSDK: getMTGConfigurationMap puts the app's id and key; init keeps nothing. Nothing is
 * sent anywhere.
 */
package com.mintegral.msdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MIntegralSDK {
    public Map<String, String> getMTGConfigurationMap(String appId, String appKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", appKey);
        return map;
    }

    public void init(Map<String, String> config, Context context) {
    }
}
