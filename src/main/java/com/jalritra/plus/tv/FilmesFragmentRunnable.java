/*
 * Deferred task on a TvFilmesFragment with no other captured state. caseId 0 calls scrollToTop, 1
 * calls focusFirstItem, 2 calls requestGridFocus, and any other value calls
 * focusRecyclerOrCategories; each run makes exactly one call.
 */
package com.jalritra.plus.tv;

public final class FilmesFragmentRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvFilmesFragment fragment;

    public FilmesFragmentRunnable(TvFilmesFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.scrollToTop(this.fragment);
                return;
            case 1:
                TvFilmesFragment.focusFirstItem(this.fragment);
                return;
            case 2:
                TvFilmesFragment.requestGridFocus(this.fragment);
                return;
            default:
                TvFilmesFragment.focusRecyclerOrCategories(this.fragment);
                return;
        }
    }
}
