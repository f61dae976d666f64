/*
 * Holds the row views of a channel list entry, looking up its name label, logo image and edit
 * button once when the holder is created, together with the AdminListAdapter that created it.
 */
package app.feed

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AdminListAdapter
import com.jalritra.app.R

class ChannelViewHolder(
    @JvmField val adapter: AdminListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val channelName: TextView = itemView.findViewById(R.id.txtChannelName)
    @JvmField val channelLogo: ImageView = itemView.findViewById(R.id.imgChannelLogo)
    @JvmField val editButton: ImageButton = itemView.findViewById(R.id.btnEditChannel)
}
