/*
 * Zero-argument callback that runs one of three activity entry points, chosen by selector, against
 * the stored activity.
 */
package com.jalritra.plus.tv;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

public final class ActivitySupplier implements Function0 {
    public final int selector;

    public final ComponentActivity activity;

    public ActivitySupplier(ComponentActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public Object invoke() {
        // The activity is cast per branch, so selector 0 needs a TvAuthActivity, 1 needs a
        // TvChannelZappingActivity, and any other value needs a TvSplashActivity. TvSplashActivity
        // passes 2 here to start its prefetch.
        switch (selector) {
            case 0:
                return TvAuthActivity.refreshCatalog((TvAuthActivity) activity);
            case 1:
                return TvChannelZappingActivity.onCreateDeferred((TvChannelZappingActivity) activity);
            default:
                return TvSplashActivity.startPrefetch((TvSplashActivity) activity);
        }
    }
}
