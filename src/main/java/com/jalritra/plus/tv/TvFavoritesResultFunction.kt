/*
 * Adapts a five-argument callback into fetchSeriesFavorite. The incoming values are cast to their
 * expected types and appended after fourteen captured values, which are passed in a different
 * order than the constructor declares them.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import java.io.Serializable

class TvFavoritesResultFunction(
    private val query: Int,
    private val position: Int,
    private val textView: TextView,
    private val extras: ContentItem,
    private val fragment: TvFavoritosFragment,
    private val callback: FavoritesAdapter,
    private val subject: String,
    private val id: String,
    private val items: List<Any?>,
    private val ids: List<Any?>,
    private val rating: List<Any?>,
    private val name: Map<String, Any?>,
    private val type: kotlin.jvm.internal.Ref.IntRef,
    private val poster: kotlin.jvm.internal.Ref.ObjectRef<*>
) : (Serializable?, Serializable?, Any?, Any?, Any?) -> Unit {
    override fun invoke(p1: Serializable?, p2: Serializable?, p3: Any?, p4: Any?, p5: Any?): Unit {
        // The locals items, type and id shadow fields of the same name. The call reaches captured
        // values only through this. and the incoming ones by bare name, so dropping a this.
        // silently swaps them.
        val items = p1 as List<*>
        val q = p2 as String
        val type = p3 as String
        val id = p4 as String
        // Only the fifth argument may be null; a null first to fourth argument throws on its cast.
        val epTitle = p5 as Double?
        return TvFavoritosFragment.fetchSeriesFavorite(
            this.query,
            this.fragment,
            this.subject,
            this.items,
            this.extras,
            this.id,
            this.type,
            this.position,
            this.ids,
            this.name,
            this.rating,
            this.callback,
            this.poster,
            this.textView,
            items,
            q,
            type,
            id,
            epTitle
        )
    }
}
