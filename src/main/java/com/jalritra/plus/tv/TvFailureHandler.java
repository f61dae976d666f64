/*
 * An OnFailureListener holding one untyped target that routes the failure exception either to the
 * channels fragment or to one of two premium-gate methods.
 */
package com.jalritra.plus.tv;

import com.google.android.gms.tasks.OnFailureListener;

public final class TvFailureHandler implements OnFailureListener {
    public final int kind;
    public final Object target;

    public TvFailureHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // For kind 0 the target is the fragment. For kind 1 it is a one-argument function, and for
        // any other kind a no-argument function; each is passed with the exception to its gate
        // method.
        switch (this.kind) {
            case 0:
                TvCanaisFragment.onUserFlagsFailure((TvCanaisFragment) this.target, exc);
                break;
            case 1:
                TvPremiumGate.reportCheckError((kotlin.jvm.functions.Function1) this.target, exc);
                break;
            default:
                TvPremiumGate.allowOnFailure((kotlin.jvm.functions.Function0) this.target, exc);
                break;
        }
    }
}
