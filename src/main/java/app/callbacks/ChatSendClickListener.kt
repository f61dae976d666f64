/*
 * Handles clicks in a chat room by kind. Kinds 0, 2 and 3 close the activity. Any other kind sends
 * the trimmed input through the activity's chat repository, with a ChatRoomCallback2 of index 1
 * for kind 1 and 2 otherwise.
 */
package app.callbacks

import android.view.View
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.plus.ChatRoomActivity

class ChatSendClickListener(
    private val activity: ChatRoomActivity,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0, 2, 3 -> {
                activity.finish()
            }
            1 -> {
                val text = activity.input.text?.toString()?.trim().orEmpty()
                // Nothing is sent when no user is signed in or when the text is blank after
                // trimming, so "   " becomes "" and the click is dropped.
                val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
                val name = FirebaseAuth.getInstance().currentUser?.displayName
                if (text.isEmpty()) return
                activity.chatRepository.sendMessage(activity.roomId, uid, name, text, ChatRoomCallback2(activity, 1))
            }
            else -> {
                val text = activity.input.text?.toString()?.trim().orEmpty()
                val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
                val name = FirebaseAuth.getInstance().currentUser?.displayName
                if (text.isEmpty()) return
                activity.chatRepository.sendMessage(activity.roomId, uid, name, text, ChatRoomCallback2(activity, 2))
            }
        }
    }
}
