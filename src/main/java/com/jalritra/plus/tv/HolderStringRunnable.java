/*
 * Deferred task bound to one TvSearchGridAdapter.ViewHolder and a String captured at construction.
 * caseId 0 passes them to showYearBadge and any other value passes them to loadPosterImage.
 */
package com.jalritra.plus.tv;

public final class HolderStringRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSearchGridAdapter.ViewHolder holder;
    /**
     * Fixed when the task is built, so it reflects the string at that moment, not at run time.
     */
    public final String value;

    public HolderStringRunnable(TvSearchGridAdapter.ViewHolder holder, String value, int caseId) {
        this.caseId = caseId;
        this.holder = holder;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvSearchGridAdapter.showYearBadge(this.holder, this.value);
                return;
            default:
                TvSearchGridAdapter.loadPosterImage(this.holder, this.value);
                return;
        }
    }
}
