package app.callbacks

/**
 * Data class para representar uma temporada.
 */
data class SeasonInfo(
    val seasonNumber: Int,
    val name: String
)
