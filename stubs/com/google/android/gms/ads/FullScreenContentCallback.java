// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads;

/** Events of a shown full-screen ad (never shown here). */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }
}
