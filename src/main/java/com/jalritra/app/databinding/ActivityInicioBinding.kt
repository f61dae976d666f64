/*
 * Holds the home screen's views: a slider, a continue-watching section with its list, and movie,
 * series and recent lists. It also holds two native-ad areas, an upgrade banner and button, header
 * buttons for profile, search, downloads, chat and pairing, progress and empty states and bottom
 * navigation. Views are found once when bind runs, so the object is tied to one inflated layout.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_inicio, written by hand from the layout (views the screen uses). */
class ActivityInicioBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    @JvmField val recyclerSlider: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerSlider)
    /**
     * continueSection and recyclerContinue are two different views, and each has its own
     * visibility.
     */
    @JvmField val continueSection: View = rootView.findViewById(R.id.continueSection)
    @JvmField val recyclerContinue: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerContinue)
    @JvmField val recyclerFilmes: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerFilmes)
    @JvmField val recyclerSeries: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerSeries)
    @JvmField val recyclerRecentes: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerRecentes)
    /**
     * The two native-ad areas and the upgrade views are typed only as View, so any view class in
     * the layout fits.
     */
    @JvmField val nativeAdsSlider: View = rootView.findViewById(R.id.nativeAdsSlider)
    @JvmField val nativeAdsSecondary: View = rootView.findViewById(R.id.nativeAdsSecondary)
    @JvmField val upgradeBanner: View = rootView.findViewById(R.id.upgradeBanner)
    @JvmField val upgradeButton: View = rootView.findViewById(R.id.upgradeButton)
    @JvmField val btnProfile: View = rootView.findViewById(R.id.btnProfile)
    @JvmField val btnSearch: View = rootView.findViewById(R.id.btnSearch)
    @JvmField val btnDownloads: View = rootView.findViewById(R.id.btnDownloads)
    @JvmField val btnChat: View = rootView.findViewById(R.id.btnChat)
    @JvmField val btnPairing: View = rootView.findViewById(R.id.btnPairing)
    @JvmField val progressBar: android.widget.ProgressBar = rootView.findViewById(R.id.progressBar)
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)
    @JvmField val bottomNavigation: com.google.android.material.bottomnavigation.BottomNavigationView = rootView.findViewById(R.id.bottomNavigation)

    companion object {
        @JvmStatic fun bind(view: View): ActivityInicioBinding = ActivityInicioBinding(view)
        // The short overload passes no parent and attach false, so root is returned detached.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityInicioBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, and lookups then start from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityInicioBinding =
            bind(inflater.inflate(R.layout.activity_inicio, parent, attach))
    }
}
