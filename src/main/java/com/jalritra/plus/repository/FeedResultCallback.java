/*
 * Maps kinds 0 to 8 plus a default onto ten static result handlers, eight in FeedRepository and
 * two in UsersRepository. Each handler receives the stored two-argument callback and the result
 * cast to the type it expects.
 */
package com.jalritra.plus.repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

public final class FeedResultCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final Object invoke(Object obj) {
        // The cast depends on kind. Kinds 0, 2, 4, 6 and 7 expect a Void (null) result, 1 and 3 a
        // Boolean, 5 a DocumentReference, and 8 and the default a QuerySnapshot. A non-null result
        // of another type throws ClassCastException.
        switch (this.kind) {
            case 0:
                return FeedRepository.onDeleteCommentSuccess(this.callback, (Void) obj);
            case 1:
                return FeedRepository.completeLikeToggle(this.callback, (Boolean) obj);
            case 2:
                return FeedRepository.onDeletePostDocSuccess(this.callback, (Void) obj);
            case 3:
                return FeedRepository.completeCommentLikeToggle(this.callback, (Boolean) obj);
            case 4:
                return FeedRepository.onDeletePostSuccess(this.callback, (Void) obj);
            case 5:
                return FeedRepository.onCreatePostDocSuccess(this.callback, (DocumentReference) obj);
            case 6:
                return FeedRepository.onEditCommentSuccess(this.callback, (Void) obj);
            case 7:
                return FeedRepository.onUpdatePostSuccess(this.callback, (Void) obj);
            case 8:
                return UsersRepository.mapFetchFirstPageSnapshot(this.callback, (QuerySnapshot) obj);
            // Every kind above 8 or below 0 lands here, so 9 is only one of many values that reach
            // mapFetchNextPageSnapshot.
            default:
                return UsersRepository.mapFetchNextPageSnapshot(this.callback, (QuerySnapshot) obj);
        }
    }

    public FeedResultCallback(int kind, kotlin.jvm.functions.Function2 function2) {
        this.kind = kind;
        this.callback = function2;
    }
}
