package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class ContinueWatchingViewHolder(
    val adapter: ContinueWatchingAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    val titleText: TextView = itemView.findViewById(R.id.textTitle)
    /**
     * Nullable because the layout may lack this label; binding uses safe calls so such rows still
     * work.
     */
    val episodeLabel: TextView? = itemView.findViewById(R.id.textEpisodeLabel)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progress)
}
