package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Transaction;

import n.e3_2;

// One class serves three callbacks; each constructor fills the fields for its own callback.
public final /* synthetic */ class TvTransactionTask implements Transaction.Function, d2.k_2, androidx.media3.common.util.ListenerSet.Event {
    public final /* synthetic */ int value;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;

    public /* synthetic */ TvTransactionTask(DocumentReference reference, int value, String str) {
        this.value = value;
        this.first = reference;
        this.second = str;
    }

    @Override // com.google.firebase.firestore.Transaction.Function
    public Object apply(Transaction transaction) throws FirebaseFirestoreException {
        return TvFavoritesUtil.toggleFavoriteTransaction((DocumentReference) this.first, this.value, (String) this.second, transaction);
    }

    @Override // d2.k_2
    public Object c() {
        db.b_2 owner = (db.b_2) this.first;
        m6.j event = (m6.j) this.second;
        ((e3_2) owner.f).L(event, this.value + 1, false);
        return null;
    }

    @Override // ListenerSet.Event
    public void invoke(Object obj) {
        androidx.media3.common.Player.PositionInfo oldPosition = (androidx.media3.common.Player.PositionInfo) this.first;
        androidx.media3.common.Player.PositionInfo newPosition = (androidx.media3.common.Player.PositionInfo) this.second;
        androidx.media3.common.Player.Listener listener = (androidx.media3.common.Player.Listener) obj;
        int reason = this.value;
        listener.onPositionDiscontinuity(reason);
        listener.onPositionDiscontinuity(oldPosition, newPosition, reason);
    }

    public /* synthetic */ TvTransactionTask(androidx.media3.common.Player.PositionInfo oldPosition, androidx.media3.common.Player.PositionInfo newPosition, int reason) {
        this.value = reason;
        this.first = oldPosition;
        this.second = newPosition;
    }

    public /* synthetic */ TvTransactionTask(db.b_2 owner, m6.j event, int value) {
        this.first = owner;
        this.second = event;
        this.value = value;
    }
}
