/*
 * Holds a document reference, a text, the ChatRepository and a one-argument callback so a later
 * single result can go to one of two ChatRepository steps. The constructor that takes the
 * reference first sets kind 1 and sends a DocumentReference result to updateLastMessage. The
 * constructor that takes the repository first sets kind 0 and sends a QuerySnapshot to
 * deleteRoomMessages.
 */
package com.jalritra.plus.repository;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.QuerySnapshot;

public final class ChatDocumentCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final DocumentReference reference;
    public final String text;
    public final ChatRepository repository;
    public final kotlin.jvm.functions.Function1 callback;

    /**
     * Takes the same four values as the other constructor, but its parameter order alone selects
     * kind 1.
     */
    public ChatDocumentCallback(DocumentReference documentReference, String text, ChatRepository chatRepository, kotlin.jvm.functions.Function1 function1) {
        this.kind = 1;
        this.reference = documentReference;
        this.text = text;
        this.repository = chatRepository;
        this.callback = function1;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The result must be a QuerySnapshot here, and this handler takes repository, text
                // and reference in that order, which differs from the default branch.
                return ChatRepository.deleteRoomMessages(this.repository, this.text, this.reference, this.callback, (QuerySnapshot) obj);
            default:
                return ChatRepository.updateLastMessage(this.reference, this.text, this.repository, this.callback, (DocumentReference) obj);
        }
    }

    public ChatDocumentCallback(ChatRepository chatRepository, String text, DocumentReference documentReference, kotlin.jvm.functions.Function1 function1) {
        this.kind = 0;
        this.repository = chatRepository;
        this.text = text;
        this.reference = documentReference;
        this.callback = function1;
    }
}
