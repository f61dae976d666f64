// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Shared helper of the stand-in: reports a failed load on the main thread, as the real SDK calls back. */
public final class Ads {
    private Ads() {
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static LoadAdError noFill() {
        return LoadAdError.noFill();
    }
}
