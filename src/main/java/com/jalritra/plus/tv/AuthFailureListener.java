/*
 * Play Services task failure listener that hands the exception to a TvAuthActivity handler picked
 * by selector.
 */
package com.jalritra.plus.tv;

import com.google.android.gms.tasks.OnFailureListener;

public final class AuthFailureListener implements OnFailureListener {
    public final int selector;

    public final TvAuthActivity activity;

    public AuthFailureListener(TvAuthActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onFailure(Exception exception) {
        // Selector 0 routes to the sign-in failure handler. Any other value hides the support
        // phone, so an unexpected selector quietly takes the second path.
        switch (selector) {
            case 0:
                TvAuthActivity.onSignInFailure(activity, exception);
                break;
            default:
                TvAuthActivity.hideSupportPhone(activity, exception);
                break;
        }
    }
}
