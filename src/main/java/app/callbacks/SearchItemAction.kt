/*
 * Handles a tap on a search result. It records the item through onItemSelected, then either
 * prepares playback extras when playDirectly is set or opens the movie or series details screen.
 * Mode only chooses between putDetailExtras and putDetailExtrasAlt and the mode value given to
 * SearchPosterCallback; otherwise both branches are the same. When no poster URL is known locally,
 * TmdbApi.fetchPosterPath looks it up and SearchPosterCallback completes the extras later.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import app.genres.TmdbApi
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.model.ContentItem
import java.util.Locale

class SearchItemAction(
    val activity: SearchActivity,
    val playDirectly: Boolean,
    val mode: Int,
) : Function1<Any?, Any> {

    override fun invoke(value: Any?): Any {
        val typeParam: String
        val posterUrl: String?
        if (this.mode != 0) {
            val item = value as ContentItem
            val activity = this.activity
            activity.onItemSelected(item)
            val ctx: Context = activity
            if (playDirectly) {
                val extras = Intent()
                // Types "tv" and "series" map to "series", and anything else, including an empty
                // type, counts as "movie".
                typeParam = if (item.type.lowercase() != "tv" && item.type.lowercase() != "series") {
                    "movie"
                } else {
                    "series"
                }
                val posterPath = item.posterPath
                if (posterPath != null && posterPath.length != 0 && posterPath.startsWith("http", false)) {
                    posterUrl = posterPath
                } else if (posterPath != null && posterPath.length != 0) {
                    posterUrl = "https://image.tmdb.org/t/p/w500" + posterPath
                } else {
                    posterUrl = null
                }
                if (posterUrl != null) {
                    SearchActivity.putDetailExtrasAlt(extras, typeParam, item, activity, posterUrl)
                } else {
                    // The lookup is by tmdbId. SearchPosterCallback receives the same Intent, type
                    // and item plus the value 1, matching this branch's use of the Alt extras.
                    TmdbApi.fetchPosterPath(
                        tmdbId = item.tmdbId,
                        type = item.type,
                        callback = SearchPosterCallback(activity, extras, typeParam, item, 1),
                    )
                }
            }
            if (!playDirectly) {
                // This check lowercases with Locale.ROOT, so the result does not depend on the
                // device language, unlike the default-locale lowercase used for typeParam.
                val isSeries = item.type.lowercase(Locale.ROOT).let { it == "tv" || it == "series" }
                val target = if (isSeries) {
                    DetalhesSeriesActivity::class.java
                } else {
                    DetalhesFilmeActivity::class.java
                }
                val intent = Intent(ctx, target)
                // The whole item is attached under "content_item" together with a "content_type"
                // of "series" or "movie" for the details screen to read.
                intent.putExtra("content_item", item)
                intent.putExtra("content_type", if (isSeries) "series" else "movie")
                ctx.startActivity(intent)
            }
            return Unit
        } else {
            val item = value as ContentItem
            val activity = this.activity
            activity.onItemSelected(item)
            val ctx: Context = activity
            if (playDirectly) {
                val extras = Intent()
                typeParam = if (item.type.lowercase() != "tv" && item.type.lowercase() != "series") {
                    "movie"
                } else {
                    "series"
                }
                val posterPath = item.posterPath
                if (posterPath != null && posterPath.length != 0 && posterPath.startsWith("http", false)) {
                    posterUrl = posterPath
                } else if (posterPath != null && posterPath.length != 0) {
                    posterUrl = "https://image.tmdb.org/t/p/w500" + posterPath
                } else {
                    posterUrl = null
                }
                if (posterUrl != null) {
                    // Mode 0 uses putDetailExtras where mode 1 uses putDetailExtrasAlt; the rest
                    // of this branch mirrors the one above.
                    SearchActivity.putDetailExtras(extras, typeParam, item, activity, posterUrl)
                } else {
                    TmdbApi.fetchPosterPath(
                        tmdbId = item.tmdbId,
                        type = item.type,
                        callback = SearchPosterCallback(activity, extras, typeParam, item, 0),
                    )
                }
            }
            if (!playDirectly) {
                val isSeries = item.type.lowercase(Locale.ROOT).let { it == "tv" || it == "series" }
                val target = if (isSeries) {
                    DetalhesSeriesActivity::class.java
                } else {
                    DetalhesFilmeActivity::class.java
                }
                val intent = Intent(ctx, target)
                intent.putExtra("content_item", item)
                intent.putExtra("content_type", if (isSeries) "series" else "movie")
                ctx.startActivity(intent)
            }
            return Unit
        }
    }
}
