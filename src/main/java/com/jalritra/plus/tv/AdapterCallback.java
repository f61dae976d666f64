package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import qc.l_2;
import qc.q;

/**
 * target is untyped; each caseId casts it to a different owner, so the target must match the
 * caseId given at construction.
 */
public final class AdapterCallback implements l_2 {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final Object target;

    public AdapterCallback(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvCardsAdapter.CardVH.loadCardImage((TvCardsAdapter.CardVH) this.target, (String) value);
            case 1:
                return TvFavoritosFragment.openDetailsForItem((TvFavoritosFragment) this.target, (ContentItem) value);
            case 2:
                return TvGridAdapter.VH.loadPosterImage((TvGridAdapter.VH) this.target, (String) value);
            case 3:
                // Case 3 alone casts target to q and passes a Throwable, not a String or
                // ContentItem.
                return TvPlayerActivity.onProbeFailed((q) this.target, (Throwable) value);
            case 4:
                return TvPlayerActivity.onPremiumBlocked((TvPlayerActivity) this.target, (String) value);
            default:
                return TvProfileActivity.openContentDetails((TvProfileActivity) this.target, (ContentItem) value);
        }
    }
}
