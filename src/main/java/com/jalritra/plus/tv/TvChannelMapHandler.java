/*
 * A one-argument Kotlin function that holds a LinkedHashMap and, given a Channel, returns the
 * value one of two static helpers computes from that map and the channel.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.Channel;

import java.util.LinkedHashMap;

public final class TvChannelMapHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final LinkedHashMap map;

    public TvChannelMapHandler(LinkedHashMap linkedHashMap, int kind) {
        this.kind = kind;
        this.map = linkedHashMap;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 uses the channels fragment helper and any other kind the zapping activity helper.
        // The map is held by reference, so later changes to it are seen by each call.
        switch (this.kind) {
            case 0:
                return TvCanaisFragment.favoriteOrderOf(this.map, (Channel) obj);
            default:
                return TvChannelZappingActivity.favoritesOrderSortKey(this.map, (Channel) obj);
        }
    }
}
