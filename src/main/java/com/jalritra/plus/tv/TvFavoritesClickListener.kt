/*
 * Routes a favorites-filter click to one of three static handlers on TvFavoritosFragment. It
 * passes along the captured selection ref, both item lists, the adapter and the title view, with
 * the clicked view last.
 */
package com.jalritra.plus.tv

import android.view.View
import android.widget.TextView
import app.feed.FavoritesAdapter

class TvFavoritesClickListener(
    private val selectedRef: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val items: ArrayList<Any?>,
    private val otherItems: List<Any?>,
    private val callback: FavoritesAdapter,
    private val titleView: TextView,
    private val fragment: TvFavoritosFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Mode 0 picks the movie filter and 1 the series filter. Every other value, negatives
        // included, falls to the all filter.
        when (this.mode) {
            0 -> TvFavoritosFragment.onMovieFilterClick(selectedRef, items, otherItems, callback, titleView, fragment, view)
            1 -> TvFavoritosFragment.onSeriesFilterClick(selectedRef, items, otherItems, callback, titleView, fragment, view)
            else -> TvFavoritosFragment.onAllFilterClick(selectedRef, items, otherItems, callback, titleView, fragment, view)
        }
    }
}
