/*
 * One-argument callback that feeds content lists back into TvSplashActivity's prefetch flow.
 */
package com.jalritra.plus.tv;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SplashCallback implements Function1 {
    public final int selector;

    public final TvSplashActivity activity;

    public SplashCallback(TvSplashActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p0) {
        // Selector 1 carries the first local read and 0 the refresh result. Any other value,
        // including 2, is handled as a local read.
        switch (selector) {
            case 0:
                return TvSplashActivity.onContentsRefreshed(activity, (List) p0);
            default:
                return TvSplashActivity.onContentsLoaded(activity, (List) p0);
        }
    }
}
