/*
 * Wraps one download as the movie row kind of MediaListAdapter's mode 0.
 */
package app.download

data class MovieItem(@JvmField val item: DownloadItem) : ListEntry() {
    override fun toString(): String = "Movie(item=$item)"
}
