/*
 * Supplies the body of a Firestore transaction. Kind 0 calls FeedRepository.applyLikeToggle and
 * any other kind calls applyCommentLikeToggle, each with the stored document reference, the user
 * and the live Transaction, and the handler's return value becomes the transaction result.
 */
package com.jalritra.plus.repository;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

public final class FirestoreTransaction implements Transaction.Function {
    public final int kind;
    public final DocumentReference reference;
    public final FirebaseUser user;

    @Override
    public final Object apply(Transaction transaction) throws FirebaseFirestoreException {
        switch (this.kind) {
            case 0:
                return FeedRepository.applyLikeToggle(this.reference, this.user, transaction);
            default:
                return FeedRepository.applyCommentLikeToggle(this.reference, this.user, transaction);
        }
    }

    public FirestoreTransaction(DocumentReference documentReference, FirebaseUser firebaseUser, int kind) {
        this.kind = kind;
        this.reference = documentReference;
        this.user = firebaseUser;
    }
}
