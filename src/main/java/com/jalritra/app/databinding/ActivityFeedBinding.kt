/*
 * Gathers the feed screen's views once, in the constructor: a pull-to-refresh list, a new-post
 * button, a search button, an empty text and bottom navigation.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/**
 * View binding for R.layout.activity_feed, written by hand from the layout (views the screen
 * uses). The list and the refresh layout also go by the positional names the callbacks use.
 */
class ActivityFeedBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    /**
     * fifth is the very same swipeRefresh object. It is initialised from that field, so it must
     * stay below it.
     */
    @JvmField val fifth: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = swipeRefresh
    @JvmField val recyclerFeed: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerFeed)
    /**
     * third is recyclerFeed itself, so an adapter set through either name is the one shown.
     */
    @JvmField val third: androidx.recyclerview.widget.RecyclerView = recyclerFeed
    @JvmField val fabNewPost: com.google.android.material.floatingactionbutton.FloatingActionButton = rootView.findViewById(R.id.fabNewPost)
    @JvmField val buttonSearch: View = rootView.findViewById(R.id.buttonSearch)
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)
    @JvmField val bottomNavigation: com.google.android.material.bottomnavigation.BottomNavigationView = rootView.findViewById(R.id.bottomNavigation)


    companion object {
        @JvmStatic fun bind(view: View): ActivityFeedBinding = ActivityFeedBinding(view)
        // With a null parent and no attach, the caller has to add root itself.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityFeedBinding = inflate(inflater, null, false)
        // attach true makes inflate hand back parent, so lookups then start from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityFeedBinding =
            bind(inflater.inflate(R.layout.activity_feed, parent, attach))
    }
}
