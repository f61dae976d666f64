/*
 * Deferred task on a TvSeriesDetailsActivity with no other captured state. It calls
 * focusFirstEpisode when caseId is 0 and focusEpisodeRow for any other value, making one call per
 * run.
 */
package com.jalritra.plus.tv;

public final class SeriesDetailsRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSeriesDetailsActivity activity;

    public SeriesDetailsRunnable(TvSeriesDetailsActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvSeriesDetailsActivity.focusFirstEpisode(this.activity);
                return;
            default:
                TvSeriesDetailsActivity.focusEpisodeRow(this.activity);
                return;
        }
    }
}
