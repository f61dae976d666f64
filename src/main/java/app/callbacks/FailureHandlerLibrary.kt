package app.callbacks

import app.functions.Callback2
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.repository.ChatRepository
import com.jalritra.plus.repository.UsersRepository

/**
 * kind must match the operation this listener was attached to, because it selects which repository
 * handler receives the failure.
 */
class FailureHandlerLibrary(
    val callback: Callback2,
    val kind: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Any kind outside 0 to 15, negatives included, goes to onFetchFirstPageFailure.
        when (kind) {
            // Kinds 0 to 2 drop the exception and report a fallback: null for 0, false for 1 and
            // 2.
            3 -> ChatRepository.onDeleteRoomFailure(callback, e)
            4 -> ChatRepository.onSetRoomPhotoError(callback, e)
            5 -> ChatRepository.onSetRoomPhotoFailureFalse(callback, e)
            6 -> ChatRepository.onDeleteRoomDocumentFailure(callback, e)
            7 -> ChatRepository.onRenameRoomFailure(callback, e)
            8 -> ChatRepository.onDeleteMessagesFailure(callback, e)
            9 -> UsersRepository.onUpdateBlockedFailure(callback, e)
            10 -> UsersRepository.onUpdatePremiumWithExpiryAndTestFailure(callback, e)
            11 -> UsersRepository.onUpdatePremiumFailure(callback, e)
            12 -> UsersRepository.onDeleteUserDocFailure(callback, e)
            13 -> UsersRepository.onFetchNextPageFailure(callback, e)
            14 -> UsersRepository.onFetchAllFailure(callback, e)
            15 -> UsersRepository.onUpdatePremiumWithExpiryFailure(callback, e)
            else -> UsersRepository.onFetchFirstPageFailure(callback, e)
        }
    }
}
