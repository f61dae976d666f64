/*
 * Holds the text and time views of the current user's own chat row, plus an optional status view.
 */
package app.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class SentMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val messageText: TextView = itemView.findViewById(R.id.textMessage)
    @JvmField val messageTime: TextView = itemView.findViewById(R.id.textTime)
    /**
     * Nullable since the layout may omit it; ChatAdapter sets the tick mark only when it is
     * present.
     */
    @JvmField val messageStatus: TextView? = itemView.findViewById(R.id.textStatus)
}
