/*
 * A one-argument Kotlin function bound to a TvSearchActivity. Depending on kind, it serves as the
 * callback for an opened item, loaded movie genres or loaded items.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import java.util.List;
import java.util.Map;

public final class TvSearchResultHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final TvSearchActivity activity;

    public TvSearchResultHandler(TvSearchActivity tvSearchActivity, int kind) {
        this.kind = kind;
        this.activity = tvSearchActivity;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 casts the argument to ContentItem, 1 to Map, and any other value to List; the
        // method's return value goes back to the caller.
        switch (this.kind) {
            case 0:
                return TvSearchActivity.openDetails(this.activity, (ContentItem) obj);
            case 1:
                return TvSearchActivity.onMovieGenresLoaded(this.activity, (Map) obj);
            default:
                return TvSearchActivity.onAllItemsLoaded(this.activity, (List) obj);
        }
    }
}
