/*
 * Looks up once, when the holder is created, the image, text, buttons and optional progress
 * indicator of an episode row, so EpisodeAdapter can fill them on each bind.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.jalritra.app.R

class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val episodeImage: ImageView = itemView.findViewById(R.id.imageEpisode)
    @JvmField val episodeTitle: TextView = itemView.findViewById(R.id.textEpisodeTitle)
    @JvmField val episodeOverview: TextView = itemView.findViewById(R.id.textEpisodeOverview)
    @JvmField val playButton: MaterialButton = itemView.findViewById(R.id.buttonPlayEpisode)
    @JvmField val downloadButton: MaterialButton = itemView.findViewById(R.id.buttonDownloadEpisode)
    @JvmField val reportButton: MaterialButton = itemView.findViewById(R.id.buttonReportEpisode)
    /**
     * Nullable because the layout may lack this view; EpisodeAdapter reaches it only through safe
     * calls.
     */
    @JvmField val downloadProgress: CircularProgressIndicator? =
        itemView.findViewById(R.id.indicatorCircleEp)
}
