/*
 * Waits for a single String result and then calls FeedRepository.createPostAfterNameResolved with
 * the captured repository, texts, image Uri, user, notice flag and callback. The received String
 * is placed between the sixth text and the notice flag.
 */
package com.jalritra.plus.repository;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;

public final class FeedStringCallback implements kotlin.jvm.functions.Function1 {
    public final boolean notice;
    public final FeedRepository repository;
    public final String firstText;
    public final Uri imageUri;
    public final FirebaseUser user;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final Object invoke(Object obj) {
        // There is no kind switch, so each instance has one target. A non-null, non-String result
        // throws ClassCastException, and a null result is passed on as null.
        return FeedRepository.createPostAfterNameResolved(this.repository, this.firstText, this.imageUri, this.user, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.sixthText, (String) obj, this.notice, this.callback);
    }

    /**
     * The String arrives later through invoke, which is why it is the one handler argument not
     * taken here.
     */
    public FeedStringCallback(boolean notice, FeedRepository feedRepository, String firstText, Uri uri, FirebaseUser firebaseUser, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, kotlin.jvm.functions.Function2 function2) {
        this.notice = notice;
        this.repository = feedRepository;
        this.firstText = firstText;
        this.imageUri = uri;
        this.user = firebaseUser;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.fourthText = fourthText;
        this.fifthText = fifthText;
        this.sixthText = sixthText;
        this.callback = function2;
    }
}
