/*
 * One-argument callback bound to a TvAuthActivity that forwards its argument to a static handler
 * on that activity.
 */
package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class AuthCallback implements Function1<Object, Object> {
    public final int selector;

    public final TvAuthActivity activity;

    public AuthCallback(TvAuthActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object p0) {
        // Selector 0 casts the argument to a Firestore DocumentSnapshot for the support phone.
        // Every other selector casts it to a List for the refreshed catalog.
        switch (selector) {
            case 0:
                return TvAuthActivity.applySupportPhone(activity, (DocumentSnapshot) p0);
            default:
                return TvAuthActivity.onCatalogRefreshed(activity, (List) p0);
        }
    }
}
