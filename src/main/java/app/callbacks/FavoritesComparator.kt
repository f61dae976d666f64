package app.callbacks

import com.jalritra.plus.model.ContentItem

/**
 * Orders the "my list" favourites (kind 0 films, 1 series): grouped by the first genre TMDB gave
 * for the item's id (items without one last), then by title, ignoring case.
 */
class FavoritesComparator(
    @JvmField val genreMap: Map<Int, List<String>>,
    @JvmField val kind: Int,
) : Comparator<ContentItem> {

    override fun compare(a: ContentItem, b: ContentItem): Int {
        val ga = (genreMap[a.tmdbId] as List<*>?)?.firstOrNull()?.toString()
        val gb = (genreMap[b.tmdbId] as List<*>?)?.firstOrNull()?.toString()
        val byGenre = when {
            ga == gb -> 0
            ga == null -> 1
            gb == null -> -1
            else -> String.CASE_INSENSITIVE_ORDER.compare(ga, gb)
        }
        if (byGenre != 0) return byGenre
        return String.CASE_INSENSITIVE_ORDER.compare(a.title, b.title)
    }
}
