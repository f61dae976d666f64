/*
 * Content predicate based on whether the item's tmdbId is a key of tmdbIndex. Modes 0 and 2 keep
 * items that are present; mode 1 and every other mode keep items that are absent.
 */
package app.callbacks

import com.jalritra.plus.model.ContentItem

class ContentFilter2(
    private val tmdbIndex: HashMap<Any?, Any?>,
    private val mode: Int,
) : (ContentItem) -> Boolean {
    override fun invoke(item: ContentItem): Boolean {
        when (mode) {
            0 -> {
                return tmdbIndex.containsKey(item.tmdbId)
            }
            1 -> {
                return !tmdbIndex.containsKey(item.tmdbId)
            }
            2 -> {
                return tmdbIndex.containsKey(item.tmdbId)
            }
            else -> {
                return !tmdbIndex.containsKey(item.tmdbId)
            }
        }
    }
}
