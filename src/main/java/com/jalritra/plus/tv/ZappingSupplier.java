/*
 * Zero-argument callback that continues channel playback in TvChannelZappingActivity with a
 * captured channel list.
 */
package com.jalritra.plus.tv;

import java.util.List;

import kotlin.jvm.functions.Function0;

public final class ZappingSupplier implements Function0<Object> {
    public final int selector;

    public final TvChannelZappingActivity activity;
    public final List list;

    public ZappingSupplier(TvChannelZappingActivity activity, List list, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.list = list;
    }

    @Override
    public Object invoke() {
        // Selector 0 continues with onChannelsReadyWithToken and any other value calls
        // resetTokenAndPlay. Both receive the same captured list.
        switch (selector) {
            case 0:
                return TvChannelZappingActivity.onChannelsReadyWithToken(activity, list);
            default:
                return TvChannelZappingActivity.resetTokenAndPlay(activity, list);
        }
    }
}
