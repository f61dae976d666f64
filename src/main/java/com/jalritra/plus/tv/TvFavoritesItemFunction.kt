/*
 * Adapts a one-argument callback into a call to onRehydrateItemLoaded, forwarding the nine
 * captured values in constructor order followed by the resolved item.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesItemFunction(
    val fragment: TvFavoritosFragment,
    val item: ContentItem,
    val list: ArrayList<Any?>,
    val counter: kotlin.jvm.internal.Ref.IntRef,
    val ids: List<Any?>,
    val names: List<Any?>,
    val callback: FavoritesAdapter,
    val ref: kotlin.jvm.internal.Ref.ObjectRef<*>,
    val textView: TextView
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        // A null or non-ContentItem argument throws ClassCastException here, before the fragment
        // is called.
        val resolved = p1 as ContentItem
        return TvFavoritosFragment.onRehydrateItemLoaded(
            this.fragment,
            this.item,
            this.list,
            this.counter,
            this.ids,
            this.names,
            this.callback,
            this.ref,
            this.textView,
            resolved
        )
    }
}
