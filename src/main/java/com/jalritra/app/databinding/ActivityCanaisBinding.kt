/*
 * Holds the channel list screen's views: a list with pull-to-refresh, category chips, a search
 * box, an adult-content gate with its confirm button, progress and empty states, an ad banner and
 * bottom navigation. Some views are exposed under a second name, and both names refer to one
 * object.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_canais, written by hand from the layout (views the screen uses). */
class ActivityCanaisBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    @JvmField val recyclerCanais: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerCanais)
    @JvmField val categoryChips: com.google.android.material.chip.ChipGroup = rootView.findViewById(R.id.categoryChips)
    @JvmField val searchInput: android.widget.EditText = rootView.findViewById(R.id.searchInput)
    @JvmField val adultGateOverlay: android.widget.LinearLayout = rootView.findViewById(R.id.adultGateOverlay)
    @JvmField val btnAdultConfirm: android.widget.Button = rootView.findViewById(R.id.btnAdultConfirm)
    // Names the merged lambdas use for the same views
    @JvmField val swipeRefreshLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = swipeRefresh
    /**
     * Property initialisers run top to bottom, so an alias has to stay below the field it copies.
     */
    @JvmField val b: android.widget.LinearLayout = adultGateOverlay
    /**
     * d is the confirm button itself, so a click listener set through d or through btnAdultConfirm
     * replaces the same listener.
     */
    @JvmField val d: android.widget.Button = btnAdultConfirm
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)
    @JvmField val progressBar: android.widget.ProgressBar = rootView.findViewById(R.id.progressBar)
    @JvmField val adView: com.google.android.gms.ads.AdView = rootView.findViewById(R.id.adView)
    @JvmField val bottomNavigation: com.google.android.material.bottomnavigation.BottomNavigationView = rootView.findViewById(R.id.bottomNavigation)

    companion object {
        // bind only wraps the view it is given; nothing is inflated or attached here.
        @JvmStatic fun bind(view: View): ActivityCanaisBinding = ActivityCanaisBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityCanaisBinding = inflate(inflater, null, false)
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityCanaisBinding =
            bind(inflater.inflate(R.layout.activity_canais, parent, attach))
    }
}
