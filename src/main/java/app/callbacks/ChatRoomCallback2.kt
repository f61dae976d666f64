/*
 * Handles one value by mode: modes 1 and 2 treat it as a Boolean and clear the input only when it
 * is true, while mode 0 and every other mode cast it to a ChatMessage and show it.
 */
package app.callbacks

import com.jalritra.plus.ChatRoomActivity
import com.jalritra.plus.repository.ChatMessage

class ChatRoomCallback2(
    val activity: ChatRoomActivity,
    val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(arg0: Any?) {
        when (mode) {
            0 -> {
                // A null or non-message value makes this cast throw.
                val message = arg0 as ChatMessage
                activity.showMessage(message)
            }
            // Limpa o campo de texto quando o envio deu certo.
            1 -> if (arg0 as Boolean) activity.input.setText("")
            2 -> if (arg0 as Boolean) activity.input.setText("")
            else -> {
                val message = arg0 as ChatMessage
                activity.showMessage(message)
            }
        }
    }
}
