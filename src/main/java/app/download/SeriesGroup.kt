package app.download

/**
 * Downloads sharing one tmdbId, where a null title or poster shows a fallback.
 */
data class SeriesGroup(
    val tmdbId: Int,
    val title: String?,
    val poster: String?,
    val episodes: List<DownloadItem>,
    val latestUpdated: Long
)
