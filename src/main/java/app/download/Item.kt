package app.download

/**
 * One download entry as stored in the repository JSON. Series entries carry season and episode;
 * other entries leave them null.
 */
data class Item(
    val id: String,
    val type: String,
    val title: String?,             // título exibido
    val posterPath: String?,
    val tmdbId: Int?,               // id TMDB (pode ser null)
    val season: Int?,               // temporada (séries)
    val episode: Int?,              // episódio (séries)
    val sourceUrl: String,
    val localPath: String?,
    val status: String,
    val progress: Int,
    val bytesDownloaded: Long,
    val totalBytes: Long,
    val createdAt: Long,
    val updatedAt: Long,
) {
    /**
     * Starts a new entry with no local path, zero progress and byte counts, and both timestamps
     * set to now.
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
