/*
 * Receives five untyped results, keeps the second as the series title and the third as a poster
 * path, and starts a TmdbApi.fetchPosterPath request for the season number with the type string
 * series. ProfileLoadCallback gets those two values together with every field given at
 * construction, so the later load sees the same activity, adapter, lists, progress map and
 * selection ref.
 */
package app.callbacks

import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import app.genres.TmdbApi
import java.io.Serializable
import java.util.ArrayList

// Callback that requests the series details for a profile entry and passes the results on
class ProfileSeriesAction(
    val seasonNumber: Int,
    val activity: ProfileActivity,
    val contentItem: ContentItem,
    val adapter: FavoritesAdapter,
    val seriesId: String,
    val title: String,
    val episodes: ArrayList<ContentItem>,
    val seasons: List<*>,
    val progressMap: Map<String, Int>,
    val selectedRef: kotlin.jvm.internal.Ref.IntRef
) : (Serializable, Serializable, Any?, Any?, Any?) -> Unit {

    override fun invoke(
        a: Serializable,
        b: Serializable,
        c: Any?,
        d: Any?,
        e: Any?
    ) {
        // Each cast throws ClassCastException if the caller passes a different type; the third,
        // fourth and fifth values may be null.
        val favId = a as List<*>
        val seriesTitle = b as String
        val posterPathFromDetail = c as String?
        val movieTitleString = d as String?
        val movieDate = e as Double?

        TmdbApi.fetchPosterPath(
            seasonNumber,
            "series",
            ProfileLoadCallback(
                activity,
                seriesId,
                seasonNumber,
                episodes,
                seriesTitle,
                contentItem,
                posterPathFromDetail,
                title,
                selectedRef,
                seasons,
                adapter,
                progressMap,
            )
        )
    }
}
