/*
 * Groups a series' downloaded episodes with the title and poster shown on its row.
 */
package app.download

data class SeriesGroup(
    @JvmField val tmdbId: Int,
    @JvmField val title: String?,
    @JvmField val poster: String?,
    @JvmField val episodes: List<DownloadItem>,
    @JvmField val latestUpdated: Long
)
