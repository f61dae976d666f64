/*
 * Holds the movie details screen's views: backdrop and poster images, title, year, genres, rating
 * and overview texts, play, download and report buttons, a cast list and an ad banner. Only the
 * favourite toggle is nullable. A layout without btnFavorite still binds, and callers must
 * null-check fourth, while the other fields are declared non-null.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_detalhes_filme, written by hand from the layout (views the screen uses). */
class ActivityDetalhesFilmeBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * btnBack is a plain View, so the layout may use any view class for it.
     */
    @JvmField val btnBack: View = rootView.findViewById(R.id.btnBack)
    @JvmField val imageBackdrop: android.widget.ImageView = rootView.findViewById(R.id.imageBackdrop)
    @JvmField val imagePoster: android.widget.ImageView = rootView.findViewById(R.id.imagePoster)
    @JvmField val textTitle: android.widget.TextView = rootView.findViewById(R.id.textTitle)
    @JvmField val textYear: android.widget.TextView = rootView.findViewById(R.id.textYear)
    @JvmField val textGenres: android.widget.TextView = rootView.findViewById(R.id.textGenres)
    @JvmField val textRating: android.widget.TextView = rootView.findViewById(R.id.textRating)
    @JvmField val textOverview: android.widget.TextView = rootView.findViewById(R.id.textOverview)
    // Favourite toggle (the merged favourite lambdas call it "fourth")
    @JvmField val fourth: android.widget.ImageView? = rootView.findViewById(R.id.btnFavorite)
    @JvmField val btnPlay: android.widget.Button = rootView.findViewById(R.id.btnPlay)
    @JvmField val btnDownload: android.widget.Button = rootView.findViewById(R.id.btnDownload)
    @JvmField val btnReport: android.widget.Button = rootView.findViewById(R.id.btnReport)
    /**
     * recyclerCast is only located here; no adapter or layout manager is set.
     */
    @JvmField val recyclerCast: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerCast)
    @JvmField val adView: com.google.android.gms.ads.AdView = rootView.findViewById(R.id.adView)

    companion object {
        @JvmStatic fun bind(view: View): ActivityDetalhesFilmeBinding = ActivityDetalhesFilmeBinding(view)
        // The short overload passes no parent and no attach, so the caller has to place root.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityDetalhesFilmeBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, so the ids are then searched from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityDetalhesFilmeBinding =
            bind(inflater.inflate(R.layout.activity_detalhes_filme, parent, attach))
    }
}
