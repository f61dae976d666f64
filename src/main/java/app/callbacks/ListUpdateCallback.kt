/*
 * Holds the state of the favorites list screen as a six-argument function. When called, it takes
 * the first, third and fourth arguments as strings, combines them with the held state into a
 * FavoritesSyncTask, and runs that task on the UI thread. The second, fifth and sixth arguments
 * are ignored.
 */
package app.callbacks

import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class ListUpdateCallback(
    val position: Int,
    val count: Int,
    val activity: MinhaListaActivity,
    val item: ContentItem,
    val listener: FavoritesAdapter,
    val query: String,
    val name: String,
    val items: ArrayList<ContentItem>,
    val filters: ArrayList<ContentItem>,
    val selected: ArrayList<ContentItem>,
    val params: Map<Int, List<String>>,
    val state: Ref.IntRef
) : Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?> {

    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?
    ): Any? {
        // A null or non-String argument makes one of these casts throw before anything is posted.
        val p1 = p1 as String
        val error = p3 as String
        val label = p4 as String
        val sortingManager = FavoritesSyncTask(
            this.items,
            this.position,
            error,
            this.item,
            label,
            p1,
            this.query,
            this.name,
            this.state,
            this.count,
            this.activity,
            this.filters,
            this.selected,
            this.listener,
            this.params
        )
        this.activity.runOnUiThread(sortingManager)
        // It returns Unit only to satisfy Function6's Any? result.
        return Unit
    }
}
