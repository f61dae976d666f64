/*
 * Carries the create-post argument set (texts, image Uri, user, user name, notice flag, repository
 * and callback) and routes a success result to one of two FeedRepository steps. The constructor
 * that takes the repository first sets kind 0, so the result is cast to QuerySnapshot and given to
 * resetNoticesThenCreate. The constructor that takes the first text first sets kind 1, so the
 * result is cast to Void and given to createPostAfterNoticeReset. Either way the handler's return
 * value is returned unchanged.
 */
package com.jalritra.plus.repository;

import android.net.Uri;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.QuerySnapshot;

public final class FeedQueryCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final FeedRepository repository;
    public final String firstText;
    public final Uri imageUri;
    public final FirebaseUser user;
    public final String secondText;
    public final String thirdText;
    public final String fourthText;
    public final String fifthText;
    public final String sixthText;
    public final String userName;
    /**
     * Passed through to both handlers as is, after the user name and before the callback.
     */
    public final boolean notice;
    public final kotlin.jvm.functions.Function2 callback;

    /**
     * Parameter order, not a flag, selects kind 0 here.
     */
    public FeedQueryCallback(FeedRepository feedRepository, String firstText, Uri uri, FirebaseUser firebaseUser, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, String userName, boolean notice, kotlin.jvm.functions.Function2 function2) {
        this.kind = 0;
        this.repository = feedRepository;
        this.firstText = firstText;
        this.imageUri = uri;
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

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // This handler takes the repository first and then the first text and Uri. The
                // default branch takes first text, Uri and then the repository, so the two lists
                // differ only in where the repository sits.
                return FeedRepository.resetNoticesThenCreate(this.repository, this.firstText, this.imageUri, this.user, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.sixthText, this.userName, this.notice, this.callback, (QuerySnapshot) obj);
            default:
                // A Void result can only be null, so the handler gets nothing from obj beyond the
                // fact that the task succeeded.
                return FeedRepository.createPostAfterNoticeReset(this.firstText, this.imageUri, this.repository, this.user, this.secondText, this.thirdText, this.fourthText, this.fifthText, this.sixthText, this.userName, this.notice, this.callback, (Void) obj);
        }
    }

    /**
     * Same values as the other constructor, but starting with the first text, which fixes kind 1.
     */
    public FeedQueryCallback(String firstText, Uri uri, FeedRepository feedRepository, FirebaseUser firebaseUser, String secondText, String thirdText, String fourthText, String fifthText, String sixthText, String userName, boolean notice, kotlin.jvm.functions.Function2 function2) {
        this.kind = 1;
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
