/*
 * One-argument callback bound to a TvSearchGridAdapter.ViewHolder. caseId 0 forwards the incoming
 * String to postYearBadge, and any other caseId forwards it to loadPoster; invoke returns the
 * chosen helper's result.
 */
package com.jalritra.plus.tv;

import kotlin.jvm.functions.Function1;

public final class DialogDismissAction implements Function1<Object, Object> {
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
                return TvSearchGridAdapter.postYearBadge(this.holder, (String) value);
            default:
                return TvSearchGridAdapter.loadPoster(this.holder, (String) value);
        }
    }
}
