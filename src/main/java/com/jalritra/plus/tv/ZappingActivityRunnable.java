/*
 * Deferred task on a TvChannelZappingActivity with no other captured state, making one of four
 * static calls chosen by caseId: 0 calls requestPlayerFocus, 1 setupChannelScreen, 2
 * focusPlayerView, and any other value focusCurrentChannel.
 */
package com.jalritra.plus.tv;

public final class ZappingActivityRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvChannelZappingActivity activity;

    public ZappingActivityRunnable(TvChannelZappingActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvChannelZappingActivity.requestPlayerFocus(this.activity);
                return;
            case 1:
                TvChannelZappingActivity.setupChannelScreen(this.activity);
                return;
            case 2:
                TvChannelZappingActivity.focusPlayerView(this.activity);
                return;
            // Any value other than 0 to 2 runs this branch.
            default:
                TvChannelZappingActivity.focusCurrentChannel(this.activity);
                return;
        }
    }
}
