/*
 * Forwards a task failure, with the stored ChatRepository and callback, to one of three
 * ChatRepository error handlers picked by kind. Kind 0 goes to onRoomPhotoUpdateError, kind 1 to
 * onSendMessageFailure, and any other value to onCreateRoomFailure.
 */
package com.jalritra.plus.repository;

import com.google.android.gms.tasks.OnFailureListener;

public final class ChatFailureListener implements OnFailureListener {
    public final int kind;
    public final ChatRepository repository;
    public final kotlin.jvm.functions.Function1 callback;

    @Override
    public final void onFailure(Exception exc) {
        switch (this.kind) {
            case 0:
                ChatRepository.onRoomPhotoUpdateError(this.repository, this.callback, exc);
                return;
            case 1:
                ChatRepository.onSendMessageFailure(this.repository, this.callback, exc);
                return;
            default:
                ChatRepository.onCreateRoomFailure(this.repository, this.callback, exc);
                return;
        }
    }

    /**
     * Kind is the last parameter here, after the repository and callback.
     */
    public ChatFailureListener(ChatRepository chatRepository, kotlin.jvm.functions.Function1 function1, int kind) {
        this.kind = kind;
        this.repository = chatRepository;
        this.callback = function1;
    }
}
