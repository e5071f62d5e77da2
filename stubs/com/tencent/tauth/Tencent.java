/*
 * Stand-in for the QQ connect SDK's entry point (com.tencent.tauth.Tencent, not served by Maven
 * Central). Only the members the project's QQAuth uses. It answers as the SDK would on a phone
 * without QQ: isQQInstalled asks the package manager, and login without QQ ends in onError. With
 * QQ present, login starts QQ for a result, and onActivityResultData hands the JSON that QQ
 * returns under KEY_RESPONSE to the listener.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final int REQUEST_LOGIN = 0x5151;
    public static final String KEY_RESPONSE = "key_response";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(QQ_PACKAGE);
        if (intent == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    /**
     * True when the result is a login result (then the listener has heard it).
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            if (listener != null) {
                listener.onCancel();
            }
            return true;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (listener != null) {
                listener.onComplete(json);
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onError(new UiError(-4, "bad response", response));
            }
        }
        return true;
    }

    /**
     * The body is empty here, so nothing is cleared, unlike the QQ connect SDK, whose logout
     * clears the session kept from sign-in.
     */
    public void logout(Context context) {
    }
}
