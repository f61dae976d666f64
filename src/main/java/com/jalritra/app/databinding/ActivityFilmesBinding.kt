/*
 * Holds the movies catalogue screen's views: a grid with pull-to-refresh, a filters panel with
 * genre, year and sort chip groups, the overlay behind it, filter and search buttons, progress and
 * empty states, an ad banner and bottom navigation. Every view is found once, in declaration
 * order, below the view given to bind.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_filmes, written by hand from the layout (views the screen uses). */
class ActivityFilmesBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    @JvmField val recyclerView: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerView)
    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    @JvmField val genreChips: com.google.android.material.chip.ChipGroup = rootView.findViewById(R.id.genreChips)
    @JvmField val yearChips: com.google.android.material.chip.ChipGroup = rootView.findViewById(R.id.yearChips)
    @JvmField val sortChips: com.google.android.material.chip.ChipGroup = rootView.findViewById(R.id.sortChips)
    /**
     * filtersPanel, filtersOverlay and the two buttons are typed as plain View, so the layout may
     * use any view class for them.
     */
    @JvmField val filtersPanel: View = rootView.findViewById(R.id.filtersPanel)
    @JvmField val filtersOverlay: View = rootView.findViewById(R.id.filtersOverlay)
    @JvmField val btnFilters: View = rootView.findViewById(R.id.btnFilters)
    @JvmField val btnSearch: View = rootView.findViewById(R.id.btnSearch)
    @JvmField val progressBar: android.widget.ProgressBar = rootView.findViewById(R.id.progressBar)
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)
    @JvmField val adView: com.google.android.gms.ads.AdView = rootView.findViewById(R.id.adView)
    @JvmField val bottomNavigation: com.google.android.material.bottomnavigation.BottomNavigationView = rootView.findViewById(R.id.bottomNavigation)

    companion object {
        @JvmStatic fun bind(view: View): ActivityFilmesBinding = ActivityFilmesBinding(view)
        // With no parent and no attach, root comes back detached for the caller to place.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityFilmesBinding = inflate(inflater, null, false)
        // With attach true, inflate returns parent, and the ids are then searched from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityFilmesBinding =
            bind(inflater.inflate(R.layout.activity_filmes, parent, attach))
    }
}
