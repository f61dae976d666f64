package app.callbacks

import com.jalritra.plus.model.ContentItem

/**
 * Orders ContentItems by their position in the favourites order (tmdbId -> position); items not in
 * it go last. Kind 0 serves the movie list and kind 1 the series list, with the same order.
 */
class RankingMapper(val indexById: Map<Int, Int>, val kind: Int) : Comparator<Any?> {
    override fun compare(a: Any?, b: Any?): Int {
        val first = indexById[(a as ContentItem).tmdbId] ?: Int.MAX_VALUE
        val second = indexById[(b as ContentItem).tmdbId] ?: Int.MAX_VALUE
        return first.compareTo(second)
    }
}
