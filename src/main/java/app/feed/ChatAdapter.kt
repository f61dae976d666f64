/*
 * Shows chat messages in a RecyclerView with two row layouts, chosen by comparing each message's
 * sender with currentUserId. getItemViewType picks the layout, onCreateViewHolder inflates the
 * matching holder, and onBindViewHolder fills text, time and, for the user's own messages only, a
 * delivery status mark. Every row, of either kind, also gets a long-press listener built from this
 * adapter and the message.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadItemLongClickListener
import com.jalritra.app.R
import com.jalritra.plus.repository.ChatMessage
import kotlin.Function1
import java.text.SimpleDateFormat
import java.util.Locale

class ChatAdapter(
    @JvmField val currentUserId: String,
    @JvmField val listener: Function1<Any?, Any?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read by position in every adapter callback, so its size and order decide which rows exist.
     */
    @JvmField var messages: List<ChatMessage> = emptyList()

    // Tipos de View para diferenciar enviado/recebido
    @JvmField val VIEW_TYPE_SENT = 1
    @JvmField val VIEW_TYPE_RECEIVED = 2

    override fun getItemCount(): Int = messages.size

    /**
     * Only an exact match between senderUid and currentUserId gives the sent layout; every other
     * sender, including a different casing of the same id, gets the received layout.
     */
    override fun getItemViewType(position: Int): Int {
        return if (messages[position].senderUid == currentUserId) {
            VIEW_TYPE_SENT
        } else {
            VIEW_TYPE_RECEIVED
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_SENT) {
            SentMessageViewHolder(inflater.inflate(R.layout.item_message_sent, parent, false))
        } else {
            ReceivedMessageViewHolder(inflater.inflate(R.layout.item_message_received, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val message = messages[position]
        if (holder is SentMessageViewHolder) {
            holder.messageText.text = message.text
            // createdAt is read as milliseconds since the epoch, and the time is shown as 24-hour
            // hours and minutes in the device's default locale and time zone.
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            holder.messageTime.text = sdf.format(java.util.Date(message.createdAt))
            // Status: envia, entregue, visualizado
            val isDelivered = message.deliveredTo.any { it != message.senderUid }
            val isRead = message.readBy.keys.any { it != message.senderUid }
            val statusView = holder.messageStatus
            // The status view is optional in the sent layout, so the mark is set only when the
            // view was found.
            if (statusView != null) {
                if (isRead) {
                    statusView.text = "✓✓"
                    statusView.setTextColor(0xFF1E88E5.toInt()) // azul
                } else if (isDelivered) {
                    statusView.text = "✓✓"
                    statusView.setTextColor(0xFF9E9E9E.toInt()) // cinza
                } else {
                    statusView.text = "✓"
                    statusView.setTextColor(0xFF9E9E9E.toInt()) // cinza
                }
            }
        } else if (holder is ReceivedMessageViewHolder) {
            holder.messageText.text = message.text
            // A null sender name is shown as empty text, so a recycled row never keeps the
            // previous sender.
            holder.senderName.text = message.senderName ?: ""
            val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
            holder.messageTime.text = sdf.format(java.util.Date(message.createdAt))
        }
        // Set after either branch, so sent and received rows both respond to a long press with the
        // message bound at this position.
        holder.itemView.setOnLongClickListener(DownloadItemLongClickListener(3, this, message))
    }
}
