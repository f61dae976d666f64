package com.jalritra.plus.tv;

import com.google.android.gms.tasks.OnFailureListener;

public final /* synthetic */ class TvFailureHandler implements OnFailureListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object target;

    public /* synthetic */ TvFailureHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                TvCanaisFragment.onUserFlagsFailure((TvCanaisFragment) this.target, exc);
                break;
            case 1:
                TvPremiumGate.reportCheckError((qc.l_2) this.target, exc);
                break;
            default:
                TvPremiumGate.allowOnFailure((qc.a_2) this.target, exc);
                break;
        }
    }
}
