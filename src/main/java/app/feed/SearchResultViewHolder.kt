/*
 * Holds the avatar image, title, subtitle and time views of a search result row, found by id once,
 * together with the MediaListAdapter that owns the row.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.MediaListAdapter
import com.jalritra.app.R

class SearchResultViewHolder(
    @JvmField val adapter: MediaListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val avatarImage: ImageView = itemView.findViewById(R.id.imageAvatar)
    @JvmField val titleText: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val subtitleText: TextView = itemView.findViewById(R.id.textSubtitle)
    @JvmField val timeText: TextView = itemView.findViewById(R.id.textTime)
}
