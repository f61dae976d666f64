/*
 * Acts either as a Firestore transaction function or as a media3 listener event. As a transaction
 * function it applies a document reference, an int and a String inside the transaction. As a
 * listener event it reports a position jump, from two position infos and a reason, to each player
 * listener it is invoked with. Only the method matching the construction may be called, because
 * each method casts the shared fields to its own types and would throw on the other's values.
 */
package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

// One class serves two callbacks (the d2.k_2 one is in TvTransactionTaskLibrary); each constructor fills the fields for its own callback.
public final class TvTransactionTask implements Transaction.Function, androidx.media3.common.util.ListenerSet.Event {
    /**
     * In the transaction role this is the int passed to toggleFavoriteTransaction; in the listener
     * role it is the discontinuity reason.
     */
    public final int value;
    public final Object first;
    public final Object second;

    /**
     * The String is stored in second so that apply can cast it back.
     */
    public TvTransactionTask(DocumentReference reference, int value, String second) {
        this.value = value;
        this.first = reference;
        this.second = second;
    }

    @Override // com.google.firebase.firestore.Transaction.Function
    public Object apply(Transaction transaction) throws FirebaseFirestoreException {
        // Runs against the transaction Firestore supplies, and Firestore may call it again if the
        // transaction is retried. The helper's return value becomes the transaction result, and a
        // FirebaseFirestoreException it throws propagates and fails the transaction.
        return TvFavoritesUtil.toggleFavoriteTransaction((DocumentReference) this.first, this.value, (String) this.second, transaction);
    }

    @Override // ListenerSet.Event
    public void invoke(Object obj) {
        // first and second must be the old and new PositionInfo, and the argument must be a
        // Player.Listener, or these casts throw.
        androidx.media3.common.Player.PositionInfo oldPosition = (androidx.media3.common.Player.PositionInfo) this.first;
        androidx.media3.common.Player.PositionInfo newPosition = (androidx.media3.common.Player.PositionInfo) this.second;
        androidx.media3.common.Player.Listener listener = (androidx.media3.common.Player.Listener) obj;
        int reason = this.value;
        // Both overloads are called, the reason-only one first, so a listener overriding either
        // form receives the event.
        listener.onPositionDiscontinuity(reason);
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    /**
     * Stores the reason in value, the old position in first and the new position in second, which
     * is the layout invoke reads back.
     */
    public TvTransactionTask(androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason) {
        this.value = reason;
        this.first = oldPosition;
        this.second = newPosition;
    }
}
