package app.feed

/**
 * Download snapshot for one episode: status, progress and total byte count.
 */
data class EpDownloadState(
    val status: String,
    val progress: Int,
    val totalBytes: Long
)
