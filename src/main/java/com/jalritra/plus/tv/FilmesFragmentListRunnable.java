/*
 * Deferred task that carries a TvFilmesFragment and a list captured at construction. On run it
 * passes both to showFilteredItems for caseId 0, onMoviesLoaded for 1, or appendPage for any other
 * value.
 */
package com.jalritra.plus.tv;

import java.util.List;

public final class FilmesFragmentListRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvFilmesFragment fragment;
    /**
     * Stored by reference, so any change made to the list between construction and run is what the
     * handler sees.
     */
    public final List items;

    public FilmesFragmentListRunnable(TvFilmesFragment fragment, List items, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.showFilteredItems(this.fragment, this.items);
                return;
            case 1:
                TvFilmesFragment.onMoviesLoaded(this.fragment, this.items);
                return;
            default:
                TvFilmesFragment.appendPage(this.fragment, this.items);
                return;
        }
    }
}
