package app.feed

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AdminListAdapter
import com.jalritra.app.R

/**
 * Caches the channel row views once per inflation so binding skips repeated lookups, and carries
 * its adapter.
 */
class ChannelViewHolder(
    val adapter: AdminListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val channelName: TextView = itemView.findViewById(R.id.txtChannelName)
    val channelLogo: ImageView = itemView.findViewById(R.id.imgChannelLogo)
    val editButton: ImageButton = itemView.findViewById(R.id.btnEditChannel)
}
