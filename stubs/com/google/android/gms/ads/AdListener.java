// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads;

/** Events of a banner or native ad load. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
