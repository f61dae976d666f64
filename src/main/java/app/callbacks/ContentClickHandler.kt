/*
 * Turns a tap on a content item in MinhaListaActivity into a details lookup. Kind 0 requests movie
 * details and any other kind requests TV details, both using categoryId as the id. The matching
 * ContentItemDetails or ContentItemDetailsB callback receives the item, its viewing link, the
 * title, the list, the adapter and the selection reference.
 */
package app.callbacks

import app.feed.FavoritesAdapter
import app.genres.TmdbApi
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class ContentClickHandler(
    private val categoryId: Int,
    private val activity: MinhaListaActivity,
    private val list: ArrayList<ContentItem>,
    private val title: String,
    private val selected: Ref.IntRef,
    private val count: Int,
    private val items: ArrayList<ContentItem>,
    private val otherItems: ArrayList<ContentItem>,
    private val dataStore: FavoritesAdapter,
    private val params: Map<String, Any?>,
    private val kind: Int,
) : (ContentItem?) -> Unit {
    override fun invoke(item: ContentItem?) {
        when (kind) {
            0 -> {
                // A null item or a null link becomes an empty string, so both details callbacks
                // get a non-null link.
                val link = item?.viewingLink ?: ""
                TmdbApi.fetchMovieDetails(
                    categoryId,
                    ContentItemDetails(categoryId, activity, item, dataStore, title, link, list, emptyList(), emptyMap(), selected)
                )
            }
            else -> {
                val link = item?.viewingLink ?: ""
                TmdbApi.fetchTvDetails(
                    categoryId,
                    ContentItemDetailsB(categoryId, activity, item, dataStore, link, title, list, emptyList(), emptyMap(), selected)
                )
            }
        }
    }
}
