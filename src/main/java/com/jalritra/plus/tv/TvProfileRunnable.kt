/*
 * Captures everything needed to add one movie or series entry and, when run, passes it to
 * TvProfileActivity.addMovieItem or addSeriesItem. run takes no arguments, so all data is fixed at
 * construction and the object can be handed to anything that accepts a Runnable for later
 * execution. Which method runs depends only on which constructor built the object. stateHolder and
 * ref are mutable boxes that may be held by other objects as well.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class TvProfileRunnable : Runnable {
    /**
     * 0 for movie entries and 1 for series entries. It is set only by the constructors and never
     * changed.
     */
    val mode: Int
    val query: String
    val position: Int
    val items: List<*>
    val title: String
    val contentItem: ContentItem
    val subtitle: String
    val category: String
    val tag: String
    val stateHolder: Ref.IntRef
    val pageNumber: Int
    val activity: TvProfileActivity
    val genres: List<*>
    val options: Map<*, *>
    val episodes: List<*>
    val callback: FavoritesAdapter
    val ref: Ref.ObjectRef<*>
    val titleView: TextView
    val listView: RecyclerView

    /**
     * Movie constructor. Its parameters begin List, Int, String, ContentItem, and this order is
     * all that separates it from the series overload, which takes the same types.
     */
    constructor(
        items: List<*>,
        position: Int,
        query: String,
        contentItem: ContentItem,
        title: String,
        subtitle: String,
        category: String,
        tag: String,
        stateHolder: Ref.IntRef,
        pageNumber: Int,
        activity: TvProfileActivity,
        genres: List<*>,
        options: Map<*, *>,
        episodes: List<*>,
        callback: FavoritesAdapter,
        ref: Ref.ObjectRef<*>,
        titleView: TextView,
        listView: RecyclerView,
    ) {
        this.mode = 0
        this.items = items
        this.position = position
        this.query = query
        this.contentItem = contentItem
        this.title = title
        this.subtitle = subtitle
        this.category = category
        this.tag = tag
        this.stateHolder = stateHolder
        this.pageNumber = pageNumber
        this.activity = activity
        this.genres = genres
        this.options = options
        this.episodes = episodes
        this.callback = callback
        this.ref = ref
        this.titleView = titleView
        this.listView = listView
    }

    /**
     * Series constructor. Its parameters begin String, Int, List, String, ContentItem, so a call
     * site picks movie or series behavior purely by the order in which it passes these arguments.
     */
    constructor(
        query: String,
        position: Int,
        items: List<*>,
        title: String,
        contentItem: ContentItem,
        subtitle: String,
        category: String,
        tag: String,
        stateHolder: Ref.IntRef,
        pageNumber: Int,
        activity: TvProfileActivity,
        genres: List<*>,
        options: Map<*, *>,
        episodes: List<*>,
        callback: FavoritesAdapter,
        ref: Ref.ObjectRef<*>,
        titleView: TextView,
        listView: RecyclerView,
    ) {
        this.mode = 1
        this.query = query
        this.position = position
        this.items = items
        this.title = title
        this.contentItem = contentItem
        this.subtitle = subtitle
        this.category = category
        this.tag = tag
        this.stateHolder = stateHolder
        this.pageNumber = pageNumber
        this.activity = activity
        this.genres = genres
        this.options = options
        this.episodes = episodes
        this.callback = callback
        this.ref = ref
        this.titleView = titleView
        this.listView = listView
    }

    /**
     * Both branches receive identical arguments in identical order, with tag last even though it
     * is stored before stateHolder. Only the target method differs, and any mode other than 0 runs
     * addSeriesItem.
     */
    override fun run() {
        when (mode) {
            0 ->
                TvProfileActivity.addMovieItem(
                    activity,
                    query,
                    position,
                    items,
                    title,
                    contentItem,
                    subtitle,
                    category,
                    stateHolder,
                    pageNumber,
                    genres,
                    options,
                    episodes,
                    callback,
                    ref,
                    titleView,
                    listView,
                    tag,
                )

            else ->
                TvProfileActivity.addSeriesItem(
                    activity,
                    query,
                    position,
                    items,
                    title,
                    contentItem,
                    subtitle,
                    category,
                    stateHolder,
                    pageNumber,
                    genres,
                    options,
                    episodes,
                    callback,
                    ref,
                    titleView,
                    listView,
                    tag,
                )
        }
    }
}
