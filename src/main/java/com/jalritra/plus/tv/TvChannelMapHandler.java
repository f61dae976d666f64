package com.jalritra.plus.tv;

import com.jalritra.plus.model.Channel;

import java.util.LinkedHashMap;

public final /* synthetic */ class TvChannelMapHandler implements qc.l_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ LinkedHashMap map;

    public /* synthetic */ TvChannelMapHandler(LinkedHashMap linkedHashMap, int i) {
        this.kind = i;
        this.map = linkedHashMap;
    }

    @Override // qc.l_2
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return TvCanaisFragment.favoriteOrderOf(this.map, (Channel) obj);
            default:
                return TvChannelZappingActivity.favoritesOrderSortKey(this.map, (Channel) obj);
        }
    }
}
