/*
 * Play Services task success listener shared by several TV screens. The selector picks a static
 * forwarder that passes the task result to the stored Kotlin callback.
 */
package com.jalritra.plus.tv;


import com.google.android.gms.tasks.OnSuccessListener;

import kotlin.jvm.functions.Function1;

public final class SuccessDispatcher implements OnSuccessListener<Object> {
    public final int selector;

    public final Function1 target;

    public SuccessDispatcher(Function1 target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void onSuccess(Object obj) {
        // Several branches cast target to a specific class, so the selector must match the object
        // passed in. Selector 2 needs AuthCallback, 3 needs TvCanaisInvoker, 4, 11 and 12 need
        // TvMultiHandler, 5 needs TvCanaisFunction, 6 and 7 need ZappingActivityCallback, and 14
        // needs TvDetailsLoader. A mismatch throws ClassCastException when the task succeeds, not
        // at construction.
        switch (selector) {
            case 0:
                PlayerBugTracker.invokeSuccessCallback(target, obj);
                break;
            case 1:
                TvAuthActivity.invokeCallback(target, obj);
                break;
            case 2:
                TvAuthActivity.invokeSupportPhoneCallback((AuthCallback) target, obj);
                break;
            case 3:
                TvCanaisActivity.forwardCategoriesResult((TvCanaisInvoker) target, obj);
                break;
            case 4:
                TvCanaisActivity.forwardChannelsResult((TvMultiHandler) target, obj);
                break;
            case 5:
                TvCanaisFragment.invokeListener((TvCanaisFunction) target, obj);
                break;
            case 6:
                TvChannelZappingActivity.invokeCategoriesCallback((ZappingActivityCallback) target, obj);
                break;
            case 7:
                TvChannelZappingActivity.invokeUserFlagsCallback((ZappingActivityCallback) target, obj);
                break;
            case 8:
                TvFavoritesUtil.forwardResult(target, obj);
                break;
            case 9:
                TvFavoritesUtil.forwardToggleResult(target, obj);
                break;
            case 10:
                TvFavoritosFragment.acceptValue(target, obj);
                break;
            case 11:
                TvHomeActivity.dispatchResult((TvMultiHandler) target, obj);
                break;
            case 12:
                TvPremiumGate.deliverUserResult((TvMultiHandler) target, obj);
                break;
            case 13:
                TvPremiumGate.deliverConfigResult(target, obj);
                break;
            case 14:
                TvProfileActivity.invokeCallback((TvDetailsLoader) target, obj);
                break;
            // Selector 15 and any value outside 0 to 14, including negatives, end here at the
            // profile Firestore forwarder.
            default:
                TvProfileActivity.invokeFirestoreCallback(target, obj);
                break;
        }
    }
}
