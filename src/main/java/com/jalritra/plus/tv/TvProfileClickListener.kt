/*
 * Turns a click into one of three static filter calls on TvProfileActivity, chosen by mode: 0
 * applies the all filter, 1 the movie filter, and every other value the series filter, each
 * receiving the captured lists, adapter, views and the clicked view.
 */
package com.jalritra.plus.tv

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class TvProfileClickListener(
    val ref: Ref.ObjectRef<*>,
    val itemList: ArrayList<*>,
    val items: List<*>,
    val callback: FavoritesAdapter,
    val titleView: TextView,
    val listView: RecyclerView,
    val mode: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> TvProfileActivity.applyAllFilter(ref, itemList, items, callback, titleView, listView, view)
            1 -> TvProfileActivity.applyMovieFilter(ref, itemList, items, callback, titleView, listView, view)
            else -> TvProfileActivity.applySeriesFilter(ref, itemList, items, callback, titleView, listView, view)
        }
    }
}
