package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.jalritra.app.R

/**
 * Views are looked up once per inflated row. Every field except the progress indicator must exist
 * in the layout.
 */
class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val episodeImage: ImageView = itemView.findViewById(R.id.imageEpisode)
    val episodeTitle: TextView = itemView.findViewById(R.id.textEpisodeTitle)
    val episodeOverview: TextView = itemView.findViewById(R.id.textEpisodeOverview)
    val playButton: MaterialButton = itemView.findViewById(R.id.buttonPlayEpisode)
    val downloadButton: MaterialButton = itemView.findViewById(R.id.buttonDownloadEpisode)
    val reportButton: MaterialButton = itemView.findViewById(R.id.buttonReportEpisode)
    /**
     * Nullable so a layout without this indicator still works; the adapter only touches it through
     * safe calls.
     */
    val downloadProgress: CircularProgressIndicator? =
        itemView.findViewById(R.id.indicatorCircleEp)
}
