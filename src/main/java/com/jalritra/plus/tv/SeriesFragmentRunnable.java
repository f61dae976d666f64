/*
 * Deferred task on a TvSeriesFragment with no other captured state. caseId 0 calls focusContent, 1
 * calls scrollToTop, 2 calls focusFirstItem, and any other value calls focusFirstItemAfterLayout;
 * each run makes one call.
 */
package com.jalritra.plus.tv;

public final class SeriesFragmentRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSeriesFragment fragment;

    public SeriesFragmentRunnable(TvSeriesFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvSeriesFragment.focusContent(this.fragment);
                return;
            case 1:
                TvSeriesFragment.scrollToTop(this.fragment);
                return;
            case 2:
                TvSeriesFragment.focusFirstItem(this.fragment);
                return;
            // Any caseId from 3 up, or below 0, ends here.
            default:
                TvSeriesFragment.focusFirstItemAfterLayout(this.fragment);
                return;
        }
    }
}
