/*
 * Receives a possibly null ContentItem from an earlier lookup and starts a details fetch for it,
 * passing all the captured state on to the next callback.
 */
package app.callbacks

import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import app.genres.TmdbApi
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref
import java.util.ArrayList

class ContentItemHandler(
    val index: Int,
    val activity: ProfileActivity,
    val list: MutableList<ContentItem>,
    val label: String,
    val counter: Ref.IntRef,
    val items: List<Map<*, *>>,
    val callback: FavoritesAdapter,
    val lookup: Map<String, Long>,
    val mode: Int
) : (ContentItem?) -> Unit {

    override fun invoke(o: ContentItem?) {

        val related = o

        val viewingLink = related?.viewingLink ?: ""

        // Mode 0 goes through fetchMovieDetails with ContentItemDetails and any other mode through
        // fetchTvDetails with ContentItemDetailsB; a null item still starts a fetch, with an empty
        // viewing link.
        if (mode == 0) {

            TmdbApi.fetchMovieDetails(index, ContentItemDetails(index, activity, related, callback, label, viewingLink, list, items, lookup, counter))

        } else {

            TmdbApi.fetchTvDetails(index, ContentItemDetailsB(index, activity, related, callback, viewingLink, label, list, items, lookup, counter))

        }


    }

}
