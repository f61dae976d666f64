/*
 * Passes a Play services task failure to one of sixteen static failure handlers in
 * ChannelsRepository or FeedRepository. The integer kind, fixed at construction, picks the
 * handler, which receives the stored two-argument callback and the exception.
 */
package com.jalritra.plus.repository;

import com.google.android.gms.tasks.OnFailureListener;

public final class ChannelsFailureListener implements OnFailureListener {
    /**
     * Read on every failure and final, so one instance keeps sending failures to the same handler.
     */
    public final int kind;
    /**
     * Passed through unchanged and never invoked here, so the arguments it expects are set by
     * whichever handler receives it.
     */
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final void onFailure(Exception exc) {
        // Kinds 0 to 14 each map to one handler. For example, new ChannelsFailureListener(5, cb)
        // sends a failure to FeedRepository.onAddCommentFailure(cb, exc).
        switch (this.kind) {
            case 0:
                ChannelsRepository.onCategoriesFailure(this.callback, exc);
                return;
            case 1:
                ChannelsRepository.onChannelsFailure(this.callback, exc);
                return;
            case 2:
                FeedRepository.onEditCommentFailure(this.callback, exc);
                return;
            case 3:
                FeedRepository.onToggleCommentLikeFailure(this.callback, exc);
                return;
            case 4:
                FeedRepository.onLoadCommentsFailure(this.callback, exc);
                return;
            case 5:
                FeedRepository.onAddCommentFailure(this.callback, exc);
                return;
            case 6:
                FeedRepository.onLoadRecentPostsFailure(this.callback, exc);
                return;
            case 7:
                FeedRepository.onDeletePostError(this.callback, exc);
                return;
            case 8:
                FeedRepository.onDeletePostFailure(this.callback, exc);
                return;
            case 9:
                FeedRepository.onDeleteCommentBatchFailure(this.callback, exc);
                return;
            case 10:
                FeedRepository.onDeleteCommentFailure(this.callback, exc);
                return;
            case 11:
                FeedRepository.onUpdatePostFailure(this.callback, exc);
                return;
            case 12:
                FeedRepository.onToggleLikeFailure(this.callback, exc);
                return;
            case 13:
                FeedRepository.onUpdatePostError(this.callback, exc);
                return;
            case 14:
                FeedRepository.onDeleteCommentCountError(this.callback, exc);
                return;
            // Catch-all for every kind outside 0 to 14, negatives included, so any such value
            // reaches onCreatePostDocFailure, not just 15.
            default:
                FeedRepository.onCreatePostDocFailure(this.callback, exc);
                return;
        }
    }

    public ChannelsFailureListener(int kind, kotlin.jvm.functions.Function2 function2) {
        this.kind = kind;
        this.callback = function2;
    }
}
