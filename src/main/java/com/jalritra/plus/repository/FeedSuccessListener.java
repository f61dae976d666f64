/*
 * Passes a successful task's result, with the stored FeedResultCallback, to
 * FeedRepository.notifyDeletePostResult.
 */
package com.jalritra.plus.repository;

import com.google.android.gms.tasks.OnSuccessListener;

public final class FeedSuccessListener implements OnSuccessListener {
    public final int kind;
    public final FeedResultCallback callback;

    public FeedSuccessListener(FeedResultCallback feedResultCallback, int kind) {
        this.kind = kind;
        this.callback = feedResultCallback;
    }

    @Override
    public final void onSuccess(Object obj) {
        // The switch has only a default branch, so kind does not change where the result goes.
        switch (this.kind) {
            default:
                FeedRepository.notifyDeletePostResult(obj, this.callback);
                return;
        }
    }
}
