/*
 * Adapts a six-argument callback into onRehydrateTitleLoaded, appending the six cast arguments
 * after ten captured values.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesSixArgFunction(
    val fragment: TvFavoritosFragment,
    val position: ContentItem,
    val items: List<Any?>,
    val counter: kotlin.jvm.internal.Ref.IntRef,
    val ids: List<Any?>,
    val names: List<Any?>,
    val extras: FavoritesAdapter,
    val callback: kotlin.jvm.internal.Ref.ObjectRef<*>,
    val textView: TextView,
    val target: ContentItem
) : (Any?, Any?, Any?, Any?, Any?, Any?) -> Any? {
    /**
     * The call passes items before position and target right after it, not in constructor order.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?
    ): Any? {
        val q = p1 as String
        val type = p2 as String
        val id = p3 as String
        val name = p4 as String
        // Only the fifth argument may be null; the others throw ClassCastException on null or a
        // non-String value.
        val rating = p5 as Double?
        val poster = p6 as String
        return TvFavoritosFragment.onRehydrateTitleLoaded(
            this.fragment,
            this.items,
            this.position,
            this.target,
            this.counter,
            this.ids,
            this.names,
            this.extras,
            this.callback,
            this.textView,
            q,
            type,
            id,
            name,
            rating,
            poster
        )
    }
}
