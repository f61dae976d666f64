/*
 * Deferred task covering nine unrelated jobs across several screens, selected by caseId and fed by
 * two untyped captured objects. Each branch casts first and second to its handler's parameter
 * types and calls that handler once.
 */
package com.jalritra.plus.tv;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.List;

public final class MultiTaskRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    /**
     * Not always the owner. In cases 2, 6 and 8, first is the List and second is the activity; in
     * the other cases, first is the view holder, activity or fragment.
     */
    public final Object first;
    public final Object second;

    public MultiTaskRunnable(int caseId, Object first, Object second) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvCardsAdapter.loadCardImageWithGlide((TvCardsAdapter.CardVH) this.first, (String) this.second);
                return;
            case 1:
                TvChannelZappingActivity.showMessageAndFinish((TvChannelZappingActivity) this.first, (String) this.second);
                return;
            case 2:
                TvFilmesActivity.filterAndSubmitMovies((TvFilmesActivity) this.second, (List) this.first);
                return;
            case 3:
                TvPlayerActivity.showBlockedAndExit((TvPlayerActivity) this.first, (String) this.second);
                return;
            case 4:
                TvPlayerActivity.reconnectAtPosition((TvPlayerActivity) this.first, (ExoPlayer) this.second);
                return;
            case 5:
                TvRowsFragment.applyRowsWithContents((TvRowsFragment) this.first, (List) this.second);
                return;
            case 6:
                TvSearchActivity.populateCategorySpinner((TvSearchActivity) this.second, (List) this.first);
                return;
            case 7:
                // Case 7 needs an ArrayList, not just any List, or the cast fails.
                TvSearchActivity.applySearchResults((TvSearchActivity) this.first, (ArrayList) this.second);
                return;
            // Used for caseId 8 and for any other value not matched above.
            default:
                TvSeriesActivity.filterAndSubmitSeries((TvSeriesActivity) this.second, (List) this.first);
                return;
        }
    }
}
