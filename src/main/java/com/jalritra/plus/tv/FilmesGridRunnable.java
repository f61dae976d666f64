/*
 * Deferred task that pairs a TvFilmesFragment with a GridLayoutManager and passes both to one of
 * four static handlers. caseId 0 picks onGridWidthChanged, 1 picks applySpanAfterInsert, 2 picks
 * applySpanAfterChange, and any other value picks applySpanAfterRemove.
 */
package com.jalritra.plus.tv;

import androidx.recyclerview.widget.GridLayoutManager;

public final class FilmesGridRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvFilmesFragment fragment;
    /**
     * Captured at construction, so if the grid's layout manager is later replaced, this task still
     * uses the old one.
     */
    public final GridLayoutManager layoutManager;

    public FilmesGridRunnable(TvFilmesFragment fragment, GridLayoutManager layoutManager, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.onGridWidthChanged(this.fragment, this.layoutManager);
                return;
            case 1:
                TvFilmesFragment.applySpanAfterInsert(this.fragment, this.layoutManager);
                return;
            case 2:
                TvFilmesFragment.applySpanAfterChange(this.fragment, this.layoutManager);
                return;
            default:
                TvFilmesFragment.applySpanAfterRemove(this.fragment, this.layoutManager);
                return;
        }
    }
}
