/*
 * Lists episodes with a still image, title, overview and play, download and report buttons. Each
 * action and each status query goes through one of the five SeriesDetailCallback values passed in,
 * and each call receives the bound episode. On every bind, onBindViewHolder resets the buttons and
 * then sets the download button and progress indicator from the state that getDownloadState
 * returns, falling back to isDownloaded when no download is running or pending.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.EpisodeInfo
import app.callbacks.SeriesDetailCallback
import com.bumptech.glide.Glide
import com.jalritra.app.R

class EpisodeAdapter(
    val onPlayClick: SeriesDetailCallback,
    val onDownloadClick: SeriesDetailCallback,
    val onReportClick: SeriesDetailCallback,
    val isDownloaded: SeriesDetailCallback,
    val getDownloadState: SeriesDetailCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Indexed directly by position, so the list must not change size without the adapter being
     * told.
     */
    var episodes: List<EpisodeInfo> = emptyList()

    override fun getItemCount(): Int = episodes.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episodio, parent, false)
        return EpisodeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row is an EpisodeViewHolder, since onCreateViewHolder inflates only that type.
        val episodeHolder = holder as EpisodeViewHolder
        val episode = episodes[position]
        val downloadProgress = episodeHolder.downloadProgress
        val playButton = episodeHolder.playButton
        val downloadButton = episodeHolder.downloadButton

        episodeHolder.episodeTitle.text = "E${episode.episodeNumber} - ${episode.name}"
        episodeHolder.episodeOverview.text = episode.overview ?: ""

        // A null, blank or literal "null" path gives an empty URL and the placeholder image; a
        // path starting with "http" is used as is; any other path is appended to the fixed w300
        // image base.
        val stillUrl = episode.stillPath?.let { path ->
            if (path.isBlank() || path.lowercase() == "null") {
                ""
            } else if (path.startsWith("http")) {
                path
            } else {
                "https://image.tmdb.org/t/p/w300$path"
            }
        } ?: ""

        if (stillUrl.isNotEmpty()) {
            Glide.with(episodeHolder.episodeImage.context)
                .load(stillUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(episodeHolder.episodeImage)
        } else {
            episodeHolder.episodeImage.setImageResource(R.drawable.placeholder)
        }

        // Holders are recycled, so enabled state, alpha and label are reset here before any
        // download state can change them.
        playButton.isEnabled = true
        downloadButton.isEnabled = true
        playButton.alpha = 1.0f
        downloadButton.alpha = 1.0f
        playButton.text = episodeHolder.itemView.context.getString(R.string.play)
        playButton.setOnClickListener {
            onPlayClick.invoke(episode)
        }

        // A null state, or any status other than running or pending, falls through to the idle
        // branch.
        val downloadState = getDownloadState.invoke(episode) as EpisodeDownloadState?
        if (downloadState != null && (downloadState.status == "running" || downloadState.status == "pending")) {
            downloadButton.setIconResource(android.R.drawable.stat_sys_download)
            downloadButton.isEnabled = false
            downloadButton.alpha = 0.7f
            downloadProgress?.visibility = View.VISIBLE
            // With totalBytes of zero or less the indicator spins with no value; otherwise
            // progress is clamped, so 130 shows as 100 and −5 as 0.
            val hasKnownTotal = downloadState.totalBytes > 0
            downloadProgress?.isIndeterminate = !hasKnownTotal
            if (hasKnownTotal) {
                downloadProgress?.progress = downloadState.progress.coerceIn(0, 100)
            }
        } else {
            downloadProgress?.visibility = View.GONE
            downloadButton.isEnabled = true
            downloadButton.alpha = 1.0f
            // The check icon appears only when the callback returns true; the result is cast to
            // Boolean without a check.
            if (isDownloaded.invoke(episode) as Boolean) {
                downloadButton.setIconResource(R.drawable.ic_check)
            } else {
                downloadButton.setIconResource(R.drawable.ic_download)
            }
        }
        // Listeners are replaced on each bind so that they capture this row's current episode and
        // not one from an earlier bind.
        downloadButton.setOnClickListener {
            onDownloadClick.invoke(episode)
        }
        episodeHolder.reportButton.setOnClickListener {
            onReportClick.invoke(episode)
        }
    }
}
