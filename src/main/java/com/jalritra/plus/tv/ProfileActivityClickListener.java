/*
 * Click listener bound to a TvProfileActivity. It passes the activity and the clicked view to
 * handleLogoutClick when caseId is 0 and to handleBackClick for any other value.
 */
package com.jalritra.plus.tv;

import android.view.View;

public final class ProfileActivityClickListener implements View.OnClickListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvProfileActivity activity;

    public ProfileActivityClickListener(TvProfileActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                TvProfileActivity.handleLogoutClick(this.activity, view);
                return;
            // Every nonzero caseId, not only 1, takes this branch.
            default:
                TvProfileActivity.handleBackClick(this.activity, view);
                return;
        }
    }
}
