/*
 * Adapts a one-argument callback that receives a content item. It hands the item, with twelve
 * captured values, to either the series-details fetch or the movie-favorite resolver on
 * TvFavoritosFragment, and returns whatever that static method returns.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesContentFunction(
    private val query: Int,
    private val cast: TvFavoritosFragment,
    private val director: ArrayList<Any?>,
    private val ratingElement: String,
    private val ratingText: kotlin.jvm.internal.Ref.IntRef,
    private val plot: Int,
    private val titleText: List<Any?>,
    private val genresText: Map<String, Any?>,
    private val ratingStars: List<Any?>,
    private val ratingStyle: FavoritesAdapter,
    private val actorText: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val plotText: TextView,
    private val type: Int
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // The argument must be a ContentItem; null or any other type throws ClassCastException
        // before either branch runs.
        val item = p1 as ContentItem
        // Type 0 selects fetchSeriesDetails and any other value selects resolveMovieFavorite. Both
        // receive the captured values in constructor order, with the cast item appended last.
        return when (this.type) {
            0 -> TvFavoritosFragment.fetchSeriesDetails(
                this.query,
                this.cast,
                this.director,
                this.ratingElement,
                this.ratingText,
                this.plot,
                this.titleText,
                this.genresText,
                this.ratingStars,
                this.ratingStyle,
                this.actorText,
                this.plotText,
                item
            )
            else -> TvFavoritosFragment.resolveMovieFavorite(
                this.query,
                this.cast,
                this.director,
                this.ratingElement,
                this.ratingText,
                this.plot,
                this.titleText,
                this.genresText,
                this.ratingStars,
                this.ratingStyle,
                this.actorText,
                this.plotText,
                item
            )
        }
    }
}
