/*
 * Takes an image URL, backdrop URL, release date, plot, rating and category, and passes them to
 * TvProfileActivity.postToUiThread after the captured position, item, titles, lists, paging state
 * and views, returning its result.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.Function6 as Callback6
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class TvProfileLoader(
    val position: Int,
    val pageNumber: Int,
    val titleView: TextView,
    val listView: RecyclerView,
    val contentItem: ContentItem,
    val activity: TvProfileActivity,
    val callback: FavoritesAdapter,
    val title: String,
    val label: String,
    val items: List<*>,
    val genres: List<*>,
    val episodes: List<*>,
    val options: Map<*, *>,
    val stateHolder: Ref.IntRef,
    val ref: Ref.ObjectRef<*>,
) : Callback6<String, String, String, String, Double, String, Any> {
    /**
     * The six values are appended last, in the order they arrive. The captured fields are passed
     * in an order that differs from the constructor's, so any new parameter must follow
     * postToUiThread's signature, not this class's.
     */
    override fun invoke(
        imageUrl: String,
        backdropUrl: String,
        releaseDate: String,
        plot: String,
        rating: Double,
        category: String,
    ): Any =
        TvProfileActivity.postToUiThread(
            activity,
            items,
            position,
            contentItem,
            title,
            label,
            stateHolder,
            pageNumber,
            genres,
            options,
            episodes,
            callback,
            ref,
            titleView,
            listView,
            imageUrl,
            backdropUrl,
            releaseDate,
            plot,
            rating,
            category,
        )
}
