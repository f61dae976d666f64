/*
 * Caches a continue-watching row's poster, title, optional episode label and progress bar, and
 * keeps the owning adapter so binding can reach its click callbacks.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class ContinueWatchingViewHolder(
    @JvmField val adapter: ContinueWatchingAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val titleText: TextView = itemView.findViewById(R.id.textTitle)
    /**
     * Nullable because findViewById returns null if the layout lacks this view; the adapter uses
     * safe calls on it.
     */
    @JvmField val episodeLabel: TextView? = itemView.findViewById(R.id.textEpisodeLabel)
    @JvmField val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
}
