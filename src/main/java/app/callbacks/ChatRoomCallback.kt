/*
 * Runs the chat list screen's callbacks, one object per action, with `kind` choosing how the
 * untyped argument `p` is cast and used. The callbacks can open a room, report results of photo,
 * rename and delete actions, show a room's options menu, set a new room's photo, or fill the list.
 * Kind 2 reads `activity.pendingImageUri`, and kind 1 clears `activity.pendingUid`, so these
 * callbacks share state kept on the activity. Each branch returns Unit.
 */
package app.callbacks

import android.view.View
import android.content.Intent
import android.widget.Toast
import app.callback.SelectorFunction
import androidx.appcompat.app.AlertDialog.Builder as AdultContentDialogBuilder
import com.jalritra.plus.ChatListActivity
import com.jalritra.plus.ChatRoomActivity
import com.jalritra.plus.repository.ChatRoom

/**
 * Callbacks da lista de chats; `kind` escolhe a ação executada.
 */
class ChatRoomCallback(val activity: ChatListActivity, val kind: Int) : (Any?) -> Any? {

    /**
     * A wrong `kind` and `p` pairing fails with a ClassCastException at the branch's cast. `else`
     * catches every kind above 5.
     */
    override fun invoke(p: Any?): Any? {
        val activity = activity
        when (kind) {
            0 -> {
                val room = p as ChatRoom
                val i = Intent(activity, ChatRoomActivity::class.java)
                // ChatRoomActivity receives the room through the "roomId" and "roomTitle" extras,
                // so both names must match what that activity reads.
                i.putExtra("roomId", room.id)
                i.putExtra("roomTitle", room.title)
                activity.startActivity(i)
                return Unit
            }

            1 -> {
                val ok = p as Boolean
                Toast.makeText(
                    activity, if (ok) "Foto do chat atualizada" else "Falha ao atualizar foto", Toast.LENGTH_SHORT,
                ).show()
                activity.pendingUid = null
                return Unit
            }

            2 -> {
                // `p` is the value that `repository.createRoom` hands to its callback (see
                // DialogClickHandler kind 2). A null or blank value, or no pending image, ends the
                // step with no photo upload.
                val uid = p as String?
                val uri = activity.pendingImageUri
                if (uid == null || uid.isBlank() || uri == null) {
                    return Unit
                }
                activity.repository.setRoomPhoto(activity, uid, uri) { SelectorFunction(7).invoke(it) }
                return Unit
            }

            3 -> {
                val ok = p as Boolean
                Toast.makeText(activity, if (ok) "Chat excluído" else "Falha ao excluir", Toast.LENGTH_SHORT).show()
                return Unit
            }

            4 -> {
                val room = p as ChatRoom
                // The options dialog appears only while `activity.isLoading` is true. Otherwise a
                // long press does nothing.
                if (activity.isLoading) {
                    val options = arrayOf<CharSequence>("Mudar nome", "Alterar/Adicionar foto", "Excluir")
                    val builder = AdultContentDialogBuilder(activity, 0).setTitle(room.title)
                    // The item listener gets the room so each option acts on the room that was
                    // pressed.
                    builder.setItems(options, ChatRoomOptionsListener(activity, room, 0))
                    builder.setNegativeButton("Cancelar", null)
                    builder.show()
                }
                return Unit
            }

            5 -> {
                val ok = p as Boolean
                Toast.makeText(activity, if (ok) "Nome atualizado" else "Falha ao atualizar nome", Toast.LENGTH_SHORT).show()
                return Unit
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val rooms = p as List<ChatRoom>
                val adapter = activity.adapter
                adapter.source = rooms
                adapter.notifyDataSetChanged()
                val empty = activity.empty
                var isEmpty = View.VISIBLE
                if (rooms.isEmpty()) {
                    isEmpty = View.VISIBLE
                } else {
                    isEmpty = View.GONE
                }
                // An empty list shows the empty view, and a non-empty list hides it.
                empty.visibility = isEmpty
                return Unit
            }
        }
    }
}
