/*
 * One-argument callback bound to a TvChannelZappingActivity. caseId 0 takes an Integer for
 * onChannelItemClicked, 1 a Firestore DocumentSnapshot for onCategoriesLoaded, 2 a String for
 * onErrorMessage, and any other value a DocumentSnapshot for onUserFlagsLoaded.
 */
package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentSnapshot;

import kotlin.jvm.functions.Function1;

public final class ZappingActivityCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvChannelZappingActivity activity;

    public ZappingActivityCallback(TvChannelZappingActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                // The Integer is unboxed here, so a null value throws NullPointerException before
                // the handler runs.
                return TvChannelZappingActivity.onChannelItemClicked(this.activity, ((Integer) value).intValue());
            case 1:
                return TvChannelZappingActivity.onCategoriesLoaded(this.activity, (DocumentSnapshot) value);
            case 2:
                return TvChannelZappingActivity.onErrorMessage(this.activity, (String) value);
            default:
                return TvChannelZappingActivity.onUserFlagsLoaded(this.activity, (DocumentSnapshot) value);
        }
    }
}
