/*
 * When it receives five values, the callback asks TmdbApi.fetchPosterPath for the "series" poster
 * of contentId. It hands everything to a ContentListUpdater, which gets the captured list, cache,
 * holder and pendingRef state along with the second and third values.
 */
package app.callbacks

import app.feed.FavoritesAdapter
import app.genres.TmdbApi
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class MinhaListaCallback(
    private val contentId: Int,
    private val position: Int,
    private val activity: MinhaListaActivity,
    private val item: ContentItem,
    private val holder: app.feed.FavoriteViewHolder,
    private val type: String,
    private val provider: String,
    private val genreIds: ArrayList<Int>,
    private val items: ArrayList<Any>,
    private val results: ArrayList<Any>,
    private val cache: MutableMap<Any, Any>,
    private val pendingRef: Ref.IntRef
) : Function5<List<Int>, String, String, String, Double?, Unit> {

    override fun invoke(first: List<Int>, second: String, third: String, fourth: String, fifth: Double?) {
        // The second and third arguments are passed to ContentListUpdater next to type and
        // provider, in that order.
        TmdbApi.fetchPosterPath(
            contentId,
            "series",
            ContentListUpdater(activity, type, contentId, genreIds, second, item, third, provider, pendingRef, position, items, results, holder, cache)
        )
    }
}
