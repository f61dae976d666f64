/*
 * Carries the full argument set the FeedRepository create-post failure handlers take: image Uri,
 * user, six texts, user name, notice flag and result callback. When a task fails, the whole
 * request goes back to FeedRepository. Kind 0 routes it to onCreatePostQueryFailure and any other
 * kind to retryCreatePostOnFailure, and both get the fields in the same order followed by the
 * exception.
 */
package com.jalritra.plus.repository;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.auth.FirebaseUser;

public final class FeedFailureListener implements OnFailureListener {
    public final int kind;
    public final String firstText;
    public final Uri imageUri;
    public final FeedRepository repository;
    public final FirebaseUser user;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;
    public final String userName;
    /**
     * A primitive, so unlike the other captured values it cannot be null.
     */
    public final boolean notice;
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                // The repository goes third, between the image Uri and the user, to match the
                // handler's parameter list. The six String fields can be swapped without a compile
                // error, so their positions must be kept exactly.
                FeedRepository.onCreatePostQueryFailure(this.firstText, this.imageUri, this.repository, this.user, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.sixthText, this.userName, this.notice, this.callback, exc);
                return;
            default:
                FeedRepository.retryCreatePostOnFailure(this.firstText, this.imageUri, this.repository, this.user, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.sixthText, this.userName, this.notice, this.callback, exc);
                return;
        }
    }

    /**
     * Kind comes last, and every other value is stored unchanged for the later failure call.
     */
    public FeedFailureListener(String firstText, Uri uri, FeedRepository feedRepository, FirebaseUser firebaseUser, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, String userName, boolean notice, kotlin.jvm.functions.Function2 function2, int kind) {
        this.kind = kind;
        this.firstText = firstText;
        this.imageUri = uri;
        this.repository = feedRepository;
        this.user = firebaseUser;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.userName = userName;
        this.notice = notice;
        this.callback = function2;
    }
}
