package com.sf.script;

import android.os.Build;

import com.sf.flat.support.utils.LogHelper;

/**
 * Tells the maker's own test phones apart, and takes the ad SDK's events that DACSJEvtJHelper
 * sends: one sink a channel, each event a code as DACSJEvtJHelper lists them, a text and the ad
 * object if any. The sinks log what they receive.
 */
public class EVHelper {
    /**
     * The maker names itself as manufacturer on its own test phones.
     */
    private static final String OWN_MANUFACTURER = "sf";

    /**
     * True on one of the maker's own test phones, false on an ordinary phone.
     */
    public static boolean isSFOwnPhone() {
        // Compared ignoring case, so "SF" or "Sf" as manufacturer counts too; a null manufacturer
        // gives false.
        return OWN_MANUFACTURER.equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void sendSplashEvent(int code, String msg, Object data) {
        send("splash", code, msg, data);
    }

    public static void sendSSFullVideoEvent(int code, String msg, Object data) {
        send("fullVideo", code, msg, data);
    }

    public static void sendSSRewardVideoEvent(int code, String msg, Object data) {
        send("rewardVideo", code, msg, data);
    }

    public static void sendSSDownloadEvent(int code, String msg, Object data) {
        send("download", code, msg, data);
    }

    public static void sendBannerEvent(int code, String msg, Object data) {
        send("banner", code, msg, data);
    }

    public static void sendInteractionEvent(int code, String msg, Object data) {
        send("interaction", code, msg, data);
    }

    public static void sendNativeBannerEvent(int code, String msg, Object data) {
        send("nativeBanner", code, msg, data);
    }

    public static void sendDrawVideoEvent(int code, String msg, Object data) {
        send("drawVideo", code, msg, data);
    }

    /**
     * Every sink ends here and only logs under tag EV. A null msg or data shows as "null". Each
     * channel name is fixed per sink, so renaming one changes what is logged.
     */
    private static void send(String channel, int code, String msg, Object data) {
        LogHelper.d("EV", channel + " code:" + code + " msg:" + msg + " data:" + data);
    }
}
