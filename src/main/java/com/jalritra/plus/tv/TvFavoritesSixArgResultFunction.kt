/*
 * Adapts a six-argument callback into postFavoriteToUi on TvFavoritosFragment. It casts the
 * incoming values to five Strings and a nullable Double and appends them after fourteen captured
 * values, whose call order differs from their declaration order.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesSixArgResultFunction(
    private val id: Int,
    private val type: Int,
    private val all: TextView,
    private val poster: ContentItem,
    private val extras: TvFavoritosFragment,
    private val subject: FavoritesAdapter,
    private val name: String,
    private val textView: String,
    private val position: List<Any?>,
    private val ids: List<Any?>,
    private val callback: List<Any?>,
    private val rating: Map<String, Any?>,
    private val query: kotlin.jvm.internal.Ref.IntRef,
    private val items: kotlin.jvm.internal.Ref.ObjectRef<*>
) : (Any?, Any?, Any?, Any?, Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?): Any? {
        val releaseDate = p1 as String
        val genres = p2 as String
        val director = p3 as String
        val cast = p4 as String
        // This local shadows the rating field. The call reaches the field as this.rating and the
        // incoming value as the bare rating near the end.
        val rating = p5 as Double?
        val plot = p6 as String
        // The fragment, held in extras, is passed first, followed by position, id and poster.
        return TvFavoritosFragment.postFavoriteToUi(
            this.extras,
            this.position,
            this.id,
            this.poster,
            this.name,
            this.textView,
            this.query,
            this.type,
            this.ids,
            this.rating,
            this.callback,
            this.subject,
            this.items,
            this.all,
            releaseDate,
            genres,
            director,
            cast,
            rating,
            plot
        )
    }
}
