// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads;

/** An ad error: a code and a message. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError(" + code + ", " + message + ")";
    }
}
