/*
 * Holds one saved playback entry: what was playing, where playback stopped in it, and when the
 * entry was last updated. It also has helpers to rebuild an entry under a new id and to build a
 * movie entry.
 */
package app.ads2

data class Item(
    val id: String,
    val type: String,
    val tmdbId: Int?,
    val title: String?,
    val posterPath: String?,
    val videoUrl: String,
    val season: Int?,
    val episode: Int?,
    val baseViewingLink: String?,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long
) {
    /** Callers name the id this way. */
    val itemId: String get() = id

    companion object {
        /**
         * Rebuilds every field from the given item, changing only the id and updatedAt. For
         * example, copy(x, "b", 500) keeps x's positionMs but has id "b" and updatedAt 500.
         */
        fun copy(item: Item, newId: String, newUpdatedMs: Long): Item =
            Item(
                newId, item.type, item.tmdbId, item.title, item.posterPath, item.videoUrl,
                item.season, item.episode, item.baseViewingLink, item.positionMs, item.durationMs, newUpdatedMs
            )
    }
    /**
     * Movie form: type is fixed to "movie", and season and episode are null.
     */
    constructor(
        id: String,
        tmdbId: Int?,
        title: String?,
        posterPath: String?,
        videoUrl: String,
        baseViewingLink: String?,
        positionMs: Long,
        durationMs: Long,
        updatedAt: Long
    ) : this(
        id, "movie", tmdbId, title, posterPath, videoUrl,
        null, null, baseViewingLink, positionMs, durationMs, updatedAt
    )
}
