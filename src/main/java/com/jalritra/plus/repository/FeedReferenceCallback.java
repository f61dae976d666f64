/*
 * Routes a single result, with a stored text, a two-argument callback and the FeedRepository, to
 * one of two FeedRepository steps. Kind 0, set by the repository-first constructor, casts it to
 * DocumentReference for incrementCommentsCount. Any other kind, set by the text-first constructor,
 * casts it to Void for afterOldImageCleanup.
 */
package com.jalritra.plus.repository;

import com.google.firebase.firestore.DocumentReference;

public final class FeedReferenceCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final FeedRepository repository;
    public final String text;
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return FeedRepository.incrementCommentsCount(this.repository, this.text, this.callback, (DocumentReference) obj);
            default:
                // Arguments go text, callback, repository here, while case 0 puts the repository
                // first.
                return FeedRepository.afterOldImageCleanup(this.text, this.callback, this.repository, (Void) obj);
        }
    }

    public FeedReferenceCallback(FeedRepository feedRepository, String text, kotlin.jvm.functions.Function2 function2) {
        this.kind = 0;
        this.repository = feedRepository;
        this.text = text;
        this.callback = function2;
    }

    public FeedReferenceCallback(String text, kotlin.jvm.functions.Function2 function2, FeedRepository feedRepository) {
        this.kind = 1;
        this.text = text;
        this.callback = function2;
        this.repository = feedRepository;
    }
}
