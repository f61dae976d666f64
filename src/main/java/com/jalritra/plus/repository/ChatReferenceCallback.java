/*
 * Takes a single result and passes it, with the stored repository and callback, to ChatRepository.
 * Kind 0 casts it to DocumentReference for onRoomCreated, and every other kind casts it to Void
 * for onSetRoomPhotoUpdated.
 */
package com.jalritra.plus.repository;

import com.google.firebase.firestore.DocumentReference;

public final class ChatReferenceCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final ChatRepository repository;
    public final kotlin.jvm.functions.Function1 callback;

    @Override
    public final Object invoke(Object v) {
        switch (this.kind) {
            case 0:
                return ChatRepository.onRoomCreated(this.repository, this.callback, (DocumentReference) v);
            default:
                // A Void value can only be null, so the handler learns nothing from v beyond the
                // fact that the step completed.
                return ChatRepository.onSetRoomPhotoUpdated(this.repository, this.callback, (Void) v);
        }
    }

    public ChatReferenceCallback(ChatRepository chatRepository, kotlin.jvm.functions.Function1 function1, int kind) {
        this.kind = kind;
        this.repository = chatRepository;
        this.callback = function1;
    }
}
