/*
 * Sets the shared type filter for the favorites list from the listener's mode and reapplies it
 * through MinhaListaActivity.applyFilter. That call receives the full content and genre lists, the
 * adapter and both shared holders. Mode 0 selects "all", mode 1 "movie", and any other mode
 * "series".
 */
package app.callbacks

import android.view.View
import app.feed.FavoritesAdapter
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class FilterClickListener(
    private val filterRef: Ref.ObjectRef<String>,
    private val contentList: ArrayList<ContentItem>,
    private val genreList: ArrayList<String>,
    private val contentLoader: FavoritesAdapter,
    private val filterHolder: Ref.ObjectRef<Any?>,
    private val activity: MinhaListaActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // The value must be written before applyFilter runs, because filterRef itself is
                // what gets passed in.
                filterRef.element = "all"
                MinhaListaActivity.applyFilter(contentList, genreList, contentLoader, filterRef, filterHolder, activity)
            }
            1 -> {
                filterRef.element = "movie"
                MinhaListaActivity.applyFilter(contentList, genreList, contentLoader, filterRef, filterHolder, activity)
            }
            else -> {
                filterRef.element = "series"
                MinhaListaActivity.applyFilter(contentList, genreList, contentLoader, filterRef, filterHolder, activity)
            }
        }
    }
}
