/*
 * Sends a task failure to one of two FeedRepository recovery handlers, along with the captured
 * first text, image Uri, repository, second text, user, callback and third text. Kind 0 goes to
 * retryUpdatePostOnFailure and any other kind to retryUpdatePostAfterQueryFailure.
 */
package com.jalritra.plus.repository;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseUser;

public final class FeedUploadFailureListener implements OnFailureListener {
    public final int kind;
    public final String firstText;
    public final Uri imageUri;
    public final FeedRepository repository;
    public final String secondText;
    public final FirebaseUser user;
    public final kotlin.jvm.functions.Function2 callback;
    public final String thirdText;

    @Override
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                // Both branches pass the fields in the same order, which is also the parameter
                // order of FeedSnapshotCallback's text-first constructor, followed by the
                // exception.
                FeedRepository.retryUpdatePostOnFailure(this.firstText, this.imageUri, this.repository, this.secondText, this.user, this.callback, this.thirdText, exc);
                return;
            default:
                FeedRepository.retryUpdatePostAfterQueryFailure(this.firstText, this.imageUri, this.repository, this.secondText, this.user, this.callback, this.thirdText, exc);
                return;
        }
    }

    /**
     * Kind is the last parameter and is chosen by the caller, unlike FeedSnapshotCallback, where
     * constructor order sets it.
     */
    public FeedUploadFailureListener(String firstText, Uri uri, FeedRepository feedRepository, String secondText, FirebaseUser firebaseUser, kotlin.jvm.functions.Function2 function2, String thirdText, int kind) {
        this.kind = kind;
        this.firstText = firstText;
        this.imageUri = uri;
        this.repository = feedRepository;
        this.secondText = secondText;
        this.user = firebaseUser;
        this.callback = function2;
        this.thirdText = thirdText;
    }
}
