/*
 * Stand-in for the Sigmob ad SDK (com.sigmob.windad; not served by Maven Central).
 * WindAdError: why a load or show failed.
 */
package com.sigmob.windad;

public class WindAdError {
    private final int mCode;
    private final String mMessage;

    public WindAdError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getErrorCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
