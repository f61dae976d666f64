/*
 * Describes one download as the repository stores it and the list shows it, and DownloadItem is a
 * second name for the same type.
 */
package app.download

/** The name most callers give [Item]. */
typealias DownloadItem = Item

data class Item(
    @JvmField val id: String,
    @JvmField val type: String,
    @JvmField val title: String?,             // título exibido
    @JvmField val posterPath: String?,
    @JvmField val tmdbId: Int?,               // id TMDB (pode ser null)
    @JvmField val season: Int?,               // temporada (séries)
    @JvmField val episode: Int?,              // episódio (séries)
    @JvmField val sourceUrl: String,
    @JvmField val localPath: String?,
    @JvmField val status: String,
    @JvmField val progress: Int,
    @JvmField val bytesDownloaded: Long,
    @JvmField val totalBytes: Long,
    @JvmField val createdAt: Long,
    @JvmField val updatedAt: Long,
) {
    /**
     * Builds a new download before any bytes arrive: no local path, zero progress and sizes, and
     * both timestamps from separate clock reads, so they can differ by a millisecond. upsert keeps
     * this createdAt because it is above zero.
     */
    constructor(
        id: String,
        type: String,
        title: String?,
        posterPath: String?,
        tmdbId: Int?,
        season: Int? = null,
        episode: Int? = null,
        sourceUrl: String,
        status: String
    ) : this(
        id = id,
        type = type,
        title = title,
        posterPath = posterPath,
        tmdbId = tmdbId,
        season = season,
        episode = episode,
        sourceUrl = sourceUrl,
        localPath = null,
        status = status,
        progress = 0,
        bytesDownloaded = 0L,
        totalBytes = 0L,
        createdAt = System.currentTimeMillis(),
        updatedAt = System.currentTimeMillis()
    )
}
