/*
 * Hands a stored Button to one of two static helpers, picked by caseId: 0 goes to
 * TvChannelDetailsActivity and any other value goes to TvMovieDetailsActivity.
 */
package com.jalritra.plus.tv;

import android.widget.Button;

public final class ButtonRunnable implements Runnable {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final Button button;

    public ButtonRunnable(Button button, int caseId) {
        this.caseId = caseId;
        this.button = button;
    }

    @Override
    public final void run() {
        switch (this.caseId) {
            case 0:
                TvChannelDetailsActivity.focusPlayButton(this.button);
                return;
            default:
                TvMovieDetailsActivity.requestPlayFocus(this.button);
                return;
        }
    }
}
