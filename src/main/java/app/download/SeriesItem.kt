/*
 * Wraps a SeriesGroup as the series row kind of MediaListAdapter's mode 0.
 */
package app.download

data class SeriesItem(@JvmField val group: SeriesGroup) : ListEntry() {
    override fun toString(): String = "Series(group=$group)"
}
