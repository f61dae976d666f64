package com.jalritra.plus.tv;

import qc.l_2;

/**
 * Passes one String to a ViewHolder method: caseId 0 posts the year badge, every other caseId
 * loads the poster.
 */
public final class DialogDismissAction implements l_2 {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSearchGridAdapter.ViewHolder holder;

    public DialogDismissAction(TvSearchGridAdapter.ViewHolder holder, int caseId) {
        this.caseId = caseId;
        this.holder = holder;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvSearchGridAdapter.ViewHolder.postYearBadge(this.holder, (String) value);
            default:
                return TvSearchGridAdapter.ViewHolder.loadPoster(this.holder, (String) value);
        }
    }
}
