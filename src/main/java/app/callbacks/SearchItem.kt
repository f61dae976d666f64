/*
 * Value type for a search result, compared on all five fields. Its hash and text form also include
 * a released flag that is always true.
 */
package app.callbacks

class SearchItem(
    val title: String,
    val itemId: Int,
    val year: String?,
    val posterPath: String?,
    val releaseDate: String?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchItem) return false
        return itemId == other.itemId && title == other.title && year == other.year &&
            posterPath == other.posterPath && releaseDate == other.releaseDate
    }

    override fun hashCode(): Int {
        // Fields are combined with multiplier 31 and a null counts as 0; the trailing true term is
        // the same for every item, so equal items still hash equally.
        var result = itemId.hashCode()
        result = result * 31 + title.hashCode()
        result = result * 31 + (year?.hashCode() ?: 0)
        result = result * 31 + (posterPath?.hashCode() ?: 0)
        result = result * 31 + (releaseDate?.hashCode() ?: 0)
        // Every search item counts as released
        result = result * 31 + true.hashCode()
        return result
    }

    override fun toString(): String =
        "SearchItem(id=$itemId, title=$title, year=$year, posterPath=$posterPath, releaseDate=$releaseDate, isReleased=true)"
}
