package app.callbacks

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.genres.TmdbApi
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * TMDB film details for one favourite: the catalogue entry (related, may be null) is completed
 * with TMDB's title, texts and images and added to list. Once every valid favourite has arrived,
 * the list is ordered newest favourite first (createdAt looked up by "tmdbId:type") and the
 * adapter redraws.
 */
class ContentItemDetails(
    private val index: Int,
    private val activity: Activity,
    private val related: ContentItem?,
    private val adapter: RecyclerView.Adapter<*>,
    private val label: String,
    private val viewingLink: String,
    private val list: MutableList<ContentItem>,
    private val items: List<Map<*, *>>,
    private val lookup: Map<String, Long>,
    private val counter: Ref.IntRef,
) : (TmdbApi.MovieDetails?) -> Unit {
    override fun invoke(details: TmdbApi.MovieDetails?) {
        addFavorite(
            index, related, label, viewingLink, details?.title, details?.overview, details?.posterPath,
            details?.backdropPath, details?.releaseDate, adapter, list, items, lookup, counter
        )
    }
}

/** The same for a series: TMDB TV details complete the favourite. */
class ContentItemDetailsB(
    private val index: Int,
    private val activity: Activity,
    private val related: ContentItem?,
    private val adapter: RecyclerView.Adapter<*>,
    private val viewingLink: String,
    private val label: String,
    private val list: MutableList<ContentItem>,
    private val items: List<Map<*, *>>,
    private val lookup: Map<String, Long>,
    private val counter: Ref.IntRef,
) : (TmdbApi.TvDetails?) -> Unit {
    override fun invoke(details: TmdbApi.TvDetails?) {
        addFavorite(
            index, related, label, viewingLink, details?.name, details?.overview, details?.posterPath,
            details?.backdropPath, details?.firstAirDate, adapter, list, items, lookup, counter
        )
    }
}

internal fun addFavorite(
    tmdbId: Int, related: ContentItem?, type: String, viewingLink: String,
    title: String?, overview: String?, posterPath: String?, backdropPath: String?, date: String?,
    adapter: RecyclerView.Adapter<*>, list: MutableList<ContentItem>, items: List<Map<*, *>>,
    lookup: Map<String, Long>, counter: Ref.IntRef,
) {
    list.add(
        ContentItem(
            related?.id ?: tmdbId.toString(), tmdbId,
            title ?: related?.title ?: "", overview ?: related?.overview ?: "",
            posterPath ?: related?.posterPath ?: "", backdropPath ?: related?.backdropPath ?: "",
            type, viewingLink, related?.views ?: 0, related?.addedAt ?: "",
            related?.isPremium ?: false, related?.isKids ?: false,
            date?.takeIf { it.length >= 4 }?.substring(0, 4) ?: related?.Ano, related?.genres
        )
    )
    counter.element++
    // Favourites without a numeric tmdbId or a movie/series type never come back here.
    val expected = items.count { (it["tmdbId"] as? Number) != null && (it["type"] == "movie" || it["type"] == "series") }
    if (counter.element >= expected) {
        list.sortByDescending { lookup["${it.tmdbId}:${it.type}"] ?: 0L }
        adapter.notifyDataSetChanged()
    }
}
