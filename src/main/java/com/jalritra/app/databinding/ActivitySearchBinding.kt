/*
 * Holds the search screen's views: back and search buttons, a query box, genre and sort spinners,
 * a results list, and progress, status, header, info and empty texts. It also holds a
 * recent-searches panel with chips and a clear button. Each view is found once, below the view
 * given to bind.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_search, written by hand from the layout (views the screen uses). */
class ActivitySearchBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * btnBack, recentPanel and btnClearRecent are plain View fields, so any view class with those
     * ids fits.
     */
    @JvmField val btnBack: View = rootView.findViewById(R.id.btnBack)
    @JvmField val searchInput: android.widget.EditText = rootView.findViewById(R.id.searchInput)
    @JvmField val searchButton: android.widget.Button = rootView.findViewById(R.id.searchButton)
    @JvmField val genreSpinner: android.widget.Spinner = rootView.findViewById(R.id.genreSpinner)
    @JvmField val sortSpinner: android.widget.Spinner = rootView.findViewById(R.id.sortSpinner)
    /**
     * resultsRecycler is only located here; no adapter or layout manager is attached.
     */
    @JvmField val resultsRecycler: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.resultsRecycler)
    @JvmField val progressBar: android.widget.ProgressBar = rootView.findViewById(R.id.progressBar)
    // The same spinner, under the name the first-page callbacks use
    @JvmField val progress: android.widget.ProgressBar = progressBar
    @JvmField val statusText: android.widget.TextView = rootView.findViewById(R.id.statusText)
    @JvmField val headerText: android.widget.TextView = rootView.findViewById(R.id.headerText)
    @JvmField val infoText: android.widget.TextView = rootView.findViewById(R.id.infoText)
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)
    @JvmField val recentChips: com.google.android.material.chip.ChipGroup = rootView.findViewById(R.id.recentChips)
    @JvmField val recentPanel: View = rootView.findViewById(R.id.recentPanel)
    @JvmField val btnClearRecent: View = rootView.findViewById(R.id.btnClearRecent)

    companion object {
        @JvmStatic fun bind(view: View): ActivitySearchBinding = ActivitySearchBinding(view)
        // With no parent and no attach, root is returned detached for the caller to place.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivitySearchBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, so the ids are then searched from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivitySearchBinding =
            bind(inflater.inflate(R.layout.activity_search, parent, attach))
    }
}
