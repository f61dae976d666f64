/*
 * Holds the views of one row in a RecyclerView list of downloads. The constructor looks each view
 * up once from the row's view, so binding code can set the thumbnail, texts, progress and buttons
 * without searching the layout again.
 */
package app.download

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.jalritra.app.R

class DownloadViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val thumbnail: ImageView = view.findViewById(R.id.imageThumb)
    @JvmField val titleText: TextView = view.findViewById(R.id.textTitle)
    @JvmField val statusText: TextView = view.findViewById(R.id.textStatus)
    @JvmField val progressBar: ProgressBar = view.findViewById(R.id.progressBar)
    @JvmField val indicatorCircle: CircularProgressIndicator = view.findViewById(R.id.indicatorCircle)
    @JvmField val overflowButton: ImageButton = view.findViewById(R.id.buttonOverflow)
    @JvmField val playButton: Button = view.findViewById(R.id.buttonPlay)
    @JvmField val retryButton: Button = view.findViewById(R.id.buttonRetryEpisode)
    @JvmField val cancelButton: Button = view.findViewById(R.id.buttonCancelEpisode)
}
