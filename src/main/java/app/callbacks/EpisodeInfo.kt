package app.callbacks

/**
 * Data class para representar um episódio.
 */
data class EpisodeInfo(
    val episodeNumber: Int,
    val name: String,
    val overview: String?,
    val stillPath: String?
)
