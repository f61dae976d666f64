/*
 * An OnFailureListener bound to a TvCanaisActivity that passes the failed task's exception to one
 * of two static activity methods, chosen by the kind fixed at construction.
 */
package com.jalritra.plus.tv;

import com.google.android.gms.tasks.OnFailureListener;

public final class TvCanaisFailureListener implements OnFailureListener {
    public final int kind;
    public final TvCanaisActivity activity;

    public TvCanaisFailureListener(TvCanaisActivity tvCanaisActivity, int kind) {
        this.kind = kind;
        this.activity = tvCanaisActivity;
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        // Kind 0 routes to onChannelsLoadFailed; every other kind value routes to onLoadFailed.
        switch (this.kind) {
            case 0:
                TvCanaisActivity.onChannelsLoadFailed(this.activity, exc);
                break;
            default:
                TvCanaisActivity.onLoadFailed(this.activity, exc);
                break;
        }
    }
}
