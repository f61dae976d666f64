/*
 * A one-argument Kotlin function bound to a TvCanaisActivity, used either for a loaded Firestore
 * document or for a clicked Channel depending on its kind.
 */
package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentSnapshot;
import com.jalritra.plus.model.Channel;

public final class TvCanaisInvoker implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final TvCanaisActivity activity;

    public TvCanaisInvoker(TvCanaisActivity tvCanaisActivity, int kind) {
        this.kind = kind;
        this.activity = tvCanaisActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 casts the argument to DocumentSnapshot and any other kind casts it to Channel, so
        // the caller must pass the matching type.
        switch (this.kind) {
            case 0:
                return TvCanaisActivity.onChannelsLoaded(this.activity, (DocumentSnapshot) obj);
            default:
                return TvCanaisActivity.onChannelClicked(this.activity, (Channel) obj);
        }
    }
}
