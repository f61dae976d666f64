// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
