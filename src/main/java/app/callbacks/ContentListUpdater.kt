package app.callbacks

import app.feed.FavoriteViewHolder
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Poster lookup result of one favourite series on the "my list" screen: hands the series' data to
 * FavoritesSyncTask (series form) on the UI thread, which adds the item and publishes the list
 * once every pending lookup is back.
 */
class ContentListUpdater(
    @JvmField val activity: MinhaListaActivity,
    @JvmField val type: String,
    @JvmField val contentId: Int,
    @JvmField val genreIds: ArrayList<Int>,
    @JvmField val title: String,
    @JvmField val item: ContentItem,
    @JvmField val overview: String,
    @JvmField val viewingLink: String,
    @JvmField val pendingRef: Ref.IntRef,
    @JvmField val total: Int,
    @JvmField val items: ArrayList<Any>,
    @JvmField val results: ArrayList<Any>,
    @JvmField val holder: FavoriteViewHolder,
    @JvmField val cache: MutableMap<Any, Any>,
) : (String?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(posterPath: String?): Any? {
        val list = results as ArrayList<ContentItem>
        activity.runOnUiThread(
            FavoritesSyncTask(
                viewingLink, contentId, items as ArrayList<ContentItem>, title, item, overview, posterPath, type,
                pendingRef, total, activity, list, list, holder.adapter, cache as Map<Int, List<String>>,
            )
        )
        return Unit
    }
}
