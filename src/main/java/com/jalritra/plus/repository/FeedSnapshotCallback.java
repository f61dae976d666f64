/*
 * Routes a task result, with the captured image Uri, user, three texts, repository and callback,
 * to one of two FeedRepository steps. The constructor, not a parameter, sets kind. The
 * repository-first constructor sets 1 and sends a QuerySnapshot to resetNoticesThenUpdate, and the
 * text-first constructor sets 0 and sends a Void result to updatePostAfterNoticeReset.
 */
package com.jalritra.plus.repository;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;

public final class FeedSnapshotCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final FeedRepository repository;
    public final String firstText;
    public final String secondText;
    public final Uri imageUri;
    public final FirebaseUser user;
    public final kotlin.jvm.functions.Function2 callback;
    public final String thirdText;

    /**
     * Sets kind 1 even though it is listed first, and it stores the values exactly as received.
     */
    public FeedSnapshotCallback(FeedRepository feedRepository, String firstText, String secondText, Uri uri, FirebaseUser firebaseUser, kotlin.jvm.functions.Function2 function2, String thirdText) {
        this.kind = 1;
        this.repository = feedRepository;
        this.firstText = firstText;
        this.secondText = secondText;
        this.imageUri = uri;
        this.user = firebaseUser;
        this.callback = function2;
        this.thirdText = thirdText;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // This handler takes first text, Uri, repository, second text, user, callback,
                // third text, an order that differs from the default branch. The three String
                // fields are interchangeable to the compiler, so each list must match its handler.
                return FeedRepository.updatePostAfterNoticeReset(this.firstText, this.imageUri, this.repository, this.secondText, this.user, this.callback, this.thirdText, (Void) obj);
            default:
                // The result must be a QuerySnapshot here, and a non-null value of another type
                // throws ClassCastException.
                return FeedRepository.resetNoticesThenUpdate(this.repository, this.firstText, this.secondText, this.imageUri, this.user, this.callback, this.thirdText, (QuerySnapshot) obj);
        }
    }

    public FeedSnapshotCallback(String firstText, Uri uri, FeedRepository feedRepository, String secondText, FirebaseUser firebaseUser, kotlin.jvm.functions.Function2 function2, String thirdText) {
        this.kind = 0;
        this.firstText = firstText;
        this.imageUri = uri;
        this.repository = feedRepository;
        this.secondText = secondText;
        this.user = firebaseUser;
        this.callback = function2;
        this.thirdText = thirdText;
    }
}
