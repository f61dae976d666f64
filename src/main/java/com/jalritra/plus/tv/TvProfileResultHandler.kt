/*
 * A five-argument callback returning Unit that forwards a list, three strings and a rating,
 * together with its captured state, to TvProfileActivity.loadSeriesItem.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.Function5 as Callback5
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class TvProfileResultHandler(
    val mode: Int,
    val pageNumber: Int,
    val titleView: TextView,
    val listView: RecyclerView,
    val contentItem: ContentItem,
    val activity: TvProfileActivity,
    val callback: FavoritesAdapter,
    val query: String,
    val title: String,
    val items: List<*>,
    val genres: List<*>,
    val episodes: List<*>,
    val options: Map<*, *>,
    val stateHolder: Ref.IntRef,
    val ref: Ref.ObjectRef<*>,
) : Callback5<List<*>, String, String, String, Double, Unit> {
    override fun invoke(
        list: List<*>,
        text: String,
        detail: String,
        extra: String,
        rating: Double,
    ): Unit {
        // mode is not branched on here. It is passed as the first argument, so loadSeriesItem
        // decides how to use it, and the five received values follow all captured ones in arrival
        // order.
        return TvProfileActivity.loadSeriesItem(
            mode,
            activity,
            query,
            items,
            contentItem,
            title,
            stateHolder,
            pageNumber,
            genres,
            options,
            episodes,
            callback,
            ref,
            titleView,
            listView,
            list,
            text,
            detail,
            extra,
            rating,
        )
    }
}
