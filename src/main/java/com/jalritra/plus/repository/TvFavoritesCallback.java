/*
 * Routes a one-argument result, with the stored tmdbId, callback and integer type, to one of two
 * handlers. Kind 0 treats the result as a List and calls ContentsRepository.findByTmdbIdAndType.
 * Any other kind treats it as a DocumentSnapshot and calls TvFavoritesUtil.onFavoritesSnapshot.
 */
package com.jalritra.plus.repository;

import com.google.firebase.firestore.DocumentSnapshot;
import com.jalritra.plus.tv.TvFavoritesUtil;

import java.util.List;

public final class TvFavoritesCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final String tmdbId;
    public final kotlin.jvm.functions.Function1 callback;
    /**
     * Separate from kind: type is passed through as data and kind only selects the branch. The
     * constructor takes type before kind, so the two ints are easy to swap.
     */
    public final int type;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return ContentsRepository.findByTmdbIdAndType(this.tmdbId, this.callback, this.type, (List) obj);
            default:
                return TvFavoritesUtil.onFavoritesSnapshot(this.tmdbId, this.callback, this.type, (DocumentSnapshot) obj);
        }
    }

    public TvFavoritesCallback(String tmdbId, kotlin.jvm.functions.Function1 function1, int type, int kind) {
        this.kind = kind;
        this.tmdbId = tmdbId;
        this.callback = function1;
        this.type = type;
    }
}
