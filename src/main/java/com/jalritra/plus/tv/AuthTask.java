/*
 * Runnable that performs one TvAuthActivity step, chosen by selector, such as navigating home or
 * showing an error state, so that step can be queued wherever a Runnable is accepted.
 */
package com.jalritra.plus.tv;

public final class AuthTask implements Runnable {
    public final int selector;

    public final TvAuthActivity activity;

    public AuthTask(TvAuthActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void run() {
        // Selectors 0 to 5 map to the start, pairing, home navigation, failure, parse and
        // empty-body handlers. Selector 6 and every other value, including negatives, fall through
        // to the generic error state.
        switch (selector) {
            case 0:
                TvAuthActivity.showStartError(activity);
                break;
            case 1:
                TvAuthActivity.showPairingError(activity);
                break;
            case 2:
                TvAuthActivity.startHomeActivity(activity);
                break;
            case 3:
                TvAuthActivity.showFailureState(activity);
                break;
            case 4:
                TvAuthActivity.showParseErrorState(activity);
                break;
            case 5:
                TvAuthActivity.showEmptyBodyError(activity);
                break;
            default:
                TvAuthActivity.showErrorState(activity);
                break;
        }
    }
}
