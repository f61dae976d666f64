/*
 * Adapts a one-argument callback to six static handlers, chosen by caseId fixed at construction.
 * invoke casts target and the incoming value to the types the chosen handler takes and returns
 * that handler's result unchanged. If caseId, target and value don't match, a ClassCastException
 * occurs when the callback is called.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public final class AdapterCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    /**
     * Held as Object so one class serves every case, but its real type must match caseId; for
     * example, caseId 2 needs a TvGridAdapter.VH.
     */
    public final Object target;

    public AdapterCallback(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvCardsAdapter.loadCardImage((TvCardsAdapter.CardVH) this.target, (String) value);
            case 1:
                return TvFavoritosFragment.openDetailsForItem((TvFavoritosFragment) this.target, (ContentItem) value);
            case 2:
                return TvGridAdapter.loadPosterImage((TvGridAdapter.VH) this.target, (String) value);
            case 3:
                // Case 3 alone casts target to Function3 and passes a Throwable, not a String or
                // ContentItem.
                return TvPlayerActivity.onProbeFailed((Function3) this.target, (Throwable) value);
            case 4:
                return TvPlayerActivity.onPremiumBlocked((TvPlayerActivity) this.target, (String) value);
            // Any caseId outside 0 to 4, negatives included, lands here and needs a
            // TvProfileActivity and a ContentItem.
            default:
                return TvProfileActivity.openContentDetails((TvProfileActivity) this.target, (ContentItem) value);
        }
    }
}
