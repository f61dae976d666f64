package app.callbacks

import com.jalritra.plus.model.ContentItem

/**
 * Predicate on a ContentItem against the favourites order (tmdbId -> position). Kinds 0 and 2 keep
 * items that are in the order; kinds 1 and 3 keep the others (movie and series lists alike).
 */
class IndexMapper(val indexById: Map<Int, Int>, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val listed = indexById.containsKey((value as ContentItem).tmdbId)
        return when (kind) {
            0, 2 -> listed
            else -> !listed
        }
    }
}
