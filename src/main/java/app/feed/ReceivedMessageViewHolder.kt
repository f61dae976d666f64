/*
 * Holds the message text, time and sender name views of an incoming chat row, which ChatAdapter
 * fills for each message not sent by the current user.
 */
package app.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class ReceivedMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val messageText: TextView = itemView.findViewById(R.id.textMessage)
    @JvmField val messageTime: TextView = itemView.findViewById(R.id.textTime)
    @JvmField val senderName: TextView = itemView.findViewById(R.id.textSender)
}
