package app.feed

/**
 * Download snapshot for one episode: status, progress and total byte count.
 */
data class EpDownloadState(
    val status: String,
    val progress: Int,
    val totalBytes: Long
)

/** The name the series screen and the episode list give [EpDownloadState]. */
typealias EpisodeDownloadState = EpDownloadState
