package app.comparators

import com.jalritra.plus.model.ContentItem

/**
 * Orders catalogue items newest first (by addedAt, an ISO date string): kind 15 for the films
 * grid, kind 16 for the items the home sections are built from.
 */
class KeyedComparator(@JvmField val kind: Int) : Comparator<ContentItem> {
    override fun compare(a: ContentItem, b: ContentItem): Int = compareValues(b.addedAt, a.addedAt)
}
