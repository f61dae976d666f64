/*
 * Turns a single-string callback into rehydrateWithPoster, passing ten captured values, with items
 * ahead of position, and the string last.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesStringFunction(
    val fragment: TvFavoritosFragment,
    val position: ContentItem,
    val items: List<Any?>,
    val counter: kotlin.jvm.internal.Ref.IntRef,
    val ids: List<Any?>,
    val names: List<Any?>,
    val callback: FavoritesAdapter,
    val extras: kotlin.jvm.internal.Ref.ObjectRef<*>,
    val textView: TextView,
    val target: ContentItem
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // Null or non-String input throws ClassCastException before the fragment is called.
        val poster = p1 as String
        return TvFavoritosFragment.rehydrateWithPoster(
            this.fragment,
            this.items,
            this.position,
            this.target,
            this.counter,
            this.ids,
            this.names,
            this.callback,
            this.extras,
            this.textView,
            poster
        )
    }
}
