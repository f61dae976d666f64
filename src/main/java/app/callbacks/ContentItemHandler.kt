package app.callbacks

import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import app.genres.TmdbApi
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref
import qc.Callback2
import java.util.ArrayList

/**
 * Handles a content lookup. Mode 0 fetches movie details for the TMDB id in index; any other mode
 * fetches TV details.
 */
class ContentItemHandler(
    val index: Int,
    val activity: ProfileActivity,
    val list: ArrayList<ContentItem>,
    val label: String,
    val counter: Ref.IntRef,
    val items: List<Map<String, Any>>,
    val callback: FavoritesAdapter,
    val lookup: Map<Int, Long>,
    val mode: Int
) : Callback2 {

    override fun invoke(o: Any?): Any {

        val related = o as ContentItem?

        val viewingLink = related?.viewingLink ?: ""

        if (mode == 0) {

            TmdbApi.getMovieDetails(index, ContentItemDetails(index, activity, related, callback, label, viewingLink, list, items, lookup, counter))

        } else {

            TmdbApi.getTvDetails(index, ContentItemDetailsB(index, activity, related, callback, viewingLink, label, list, items, lookup, counter))

        }

        return Unit

    }

}
