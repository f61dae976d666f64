/*
 * Receives one ContentItem and forwards it, with the search and paging state captured at
 * construction, to TvProfileActivity. Mode 0 calls fetchMovieEntry, any other mode calls
 * fetchSeriesEntry, and invoke returns whatever that call returns.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class TvProfileItemHandler(
    val index: Int,
    val activity: TvProfileActivity,
    val itemList: ArrayList<*>,
    val query: String,
    val stateHolder: Ref.IntRef,
    val pageNumber: Int,
    val genres: List<*>,
    val options: Map<*, *>,
    val episodes: List<*>,
    val callback: FavoritesAdapter,
    val ref: Ref.ObjectRef<*>,
    val titleView: TextView,
    val listView: RecyclerView,
    val mode: Int,
) : (Any) -> Any {
    /**
     * The argument must be a ContentItem; anything else throws ClassCastException before either
     * fetch runs. stateHolder and ref are mutable boxes, so a change made through them is seen by
     * every other object holding the same instance.
     */
    override fun invoke(value: Any): Any =
        when (mode) {
            0 ->
                TvProfileActivity.fetchMovieEntry(
                    index,
                    activity,
                    itemList,
                    query,
                    stateHolder,
                    pageNumber,
                    genres,
                    options,
                    episodes,
                    callback,
                    ref,
                    titleView,
                    listView,
                    value as ContentItem,
                )

            else ->
                TvProfileActivity.fetchSeriesEntry(
                    index,
                    activity,
                    itemList,
                    query,
                    stateHolder,
                    pageNumber,
                    genres,
                    options,
                    episodes,
                    callback,
                    ref,
                    titleView,
                    listView,
                    value as ContentItem,
                )
        }
}
