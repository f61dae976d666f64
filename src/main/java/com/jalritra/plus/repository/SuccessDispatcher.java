/*
 * One OnSuccessListener type that forwards a task's result to one of thirty static handlers across
 * ChatRepository, FeedRepository, UsersRepository and VodSourceConfig, chosen by kind. Each branch
 * first casts the stored Function1 to the concrete callback type its handler expects, such as
 * ChatReferenceCallback, FeedResultCallback, FeedQueryCallback or UsersCallback, then passes it
 * along with the raw result. The result itself is not inspected or cast here, so typing it is left
 * to each handler.
 */
package com.jalritra.plus.repository;

import app.callbacks.RepositoryCallback;
import app.callbacks.ResultCallback2;
import app.callbacks.ResultForwarder;
import kotlin.jvm.functions.Function1;
import app.callbacks.ResultHandler3;

import com.google.android.gms.tasks.OnSuccessListener;

public final class SuccessDispatcher implements OnSuccessListener {
    public final int kind;
    /**
     * Declared as the Function1 supertype so one field can hold any of the callback classes. The
     * cast in the chosen branch is the only type check, so kind must match the callback actually
     * stored.
     */
    public final kotlin.jvm.functions.Function1 callback;

    /**
     * The callback comes first and kind second.
     */
    public SuccessDispatcher(kotlin.jvm.functions.Function1 function1, int kind) {
        this.kind = kind;
        this.callback = function1;
    }

    @Override
    public final void onSuccess(Object obj) {
        // Kinds 0 to 2 go to ChatRepository, 3 to 20 to FeedRepository, 21 to 28 to
        // UsersRepository, and every other value to VodSourceConfig. For example, new
        // SuccessDispatcher(new FeedResultCallback(1, cb), 3) casts to FeedResultCallback and
        // calls forwardToggleLikeResult. Built with kind 4 instead, the same callback would fail
        // the ResultCallback2 cast with ClassCastException.
        switch (this.kind) {
            case 0:
                ChatRepository.forwardRoomReferenceResult((ChatReferenceCallback) this.callback, obj);
                return;
            case 1:
                ChatRepository.forwardRenameRoomResult((ResultForwarder) this.callback, obj);
                return;
            case 2:
                ChatRepository.forwardDeleteMessagesResult((ResultCallback2) this.callback, obj);
                return;
            case 3:
                FeedRepository.forwardToggleLikeResult((FeedResultCallback) this.callback, obj);
                return;
            case 4:
                FeedRepository.forwardLoadComments((ResultCallback2) this.callback, obj);
                return;
            case 5:
                FeedRepository.forwardAddCommentResult((FeedReferenceCallback) this.callback, obj);
                return;
            case 6:
                FeedRepository.forwardLoadRecentPosts((ActionListener) this.callback, obj);
                return;
            case 7:
                FeedRepository.forwardNoticesQueryResult((FeedQueryCallback) this.callback, obj);
                return;
            case 8:
                FeedRepository.forwardToggleCommentLikeResult((FeedResultCallback) this.callback, obj);
                return;
            case 9:
                FeedRepository.forwardDeleteCommentResult((ResultHandler3) this.callback, obj);
                return;
            case 10:
                // This case casts only to the Function1 interface, so any callback object stored
                // here is accepted.
                FeedRepository.forwardDeleteCommentBatch((Function1) this.callback, obj);
                return;
            case 11:
                FeedRepository.forwardUpdatePostCleanupResult((FeedReferenceCallback) this.callback, obj);
                return;
            case 12:
                FeedRepository.forwardUpdatePostResult((FeedResultCallback) this.callback, obj);
                return;
            case 13:
                FeedRepository.forwardUpdateNoticeSuccess((FeedSnapshotCallback) this.callback, obj);
                return;
            case 14:
                FeedRepository.forwardUpdateNoticeResult((FeedSnapshotCallback) this.callback, obj);
                return;
            case 15:
                FeedRepository.forwardDeleteCommentsCount((FeedResultCallback) this.callback, obj);
                return;
            case 16:
                FeedRepository.forwardCreatePostUploadResult((FeedQueryCallback) this.callback, obj);
                return;
            case 17:
                FeedRepository.forwardDeleteDocResult((FeedResultCallback) this.callback, obj);
                return;
            case 18:
                FeedRepository.forwardResolveUserName((RepositoryCallback) this.callback, obj);
                return;
            case 19:
                FeedRepository.forwardCreatePostDocResult((FeedResultCallback) this.callback, obj);
                return;
            case 20:
                FeedRepository.forwardEditCommentResult((FeedResultCallback) this.callback, obj);
                return;
            case 21:
                // Cases 21 to 24 and 27 all expect a UsersCallback, and which UsersCallback kind
                // is wrapped is decided by whoever builds it.
                UsersRepository.onDeleteUserDocResult((UsersCallback) this.callback, obj);
                return;
            case 22:
                UsersRepository.onUpdatePremiumResult((UsersCallback) this.callback, obj);
                return;
            case 23:
                UsersRepository.onUpdateBlockedResult((UsersCallback) this.callback, obj);
                return;
            case 24:
                UsersRepository.onUpdatePremiumWithExpiryAndTestSuccess((UsersCallback) this.callback, obj);
                return;
            case 25:
                UsersRepository.onFetchAllSuccess((ResultForwarder) this.callback, obj);
                return;
            case 26:
                UsersRepository.onFetchNextPageResult((FeedResultCallback) this.callback, obj);
                return;
            case 27:
                UsersRepository.onUpdatePremiumWithExpiryResult((UsersCallback) this.callback, obj);
                return;
            case 28:
                UsersRepository.onFetchFirstPageSuccess((FeedResultCallback) this.callback, obj);
                return;
            // Reached for kind 29 and for any value outside 0 to 28.
            default:
                VodSourceConfig.deliverResult((ActionListener) this.callback, obj);
                return;
        }
    }
}
