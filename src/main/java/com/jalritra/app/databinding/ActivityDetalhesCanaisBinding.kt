/*
 * Holds the channel details screen's views: back button, logo, title, category, premium and info
 * texts, play button and ad banner. Each is found once from the view given to bind.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_detalhes_canais, written by hand from the layout (views the screen uses). */
class ActivityDetalhesCanaisBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * btnBack is typed as plain View, so any view class with this id fits.
     */
    @JvmField val btnBack: View = rootView.findViewById(R.id.btnBack)
    @JvmField val imageLogo: android.widget.ImageView = rootView.findViewById(R.id.imageLogo)
    @JvmField val textTitle: android.widget.TextView = rootView.findViewById(R.id.textTitle)
    @JvmField val textCategory: android.widget.TextView = rootView.findViewById(R.id.textCategory)
    @JvmField val textPremium: android.widget.TextView = rootView.findViewById(R.id.textPremium)
    @JvmField val textInfo: android.widget.TextView = rootView.findViewById(R.id.textInfo)
    @JvmField val playButton: android.widget.Button = rootView.findViewById(R.id.playButton)
    @JvmField val adView: com.google.android.gms.ads.AdView = rootView.findViewById(R.id.adView)

    companion object {
        @JvmStatic fun bind(view: View): ActivityDetalhesCanaisBinding = ActivityDetalhesCanaisBinding(view)
        // The short overload inflates with no parent and attach false, so the caller adds root to
        // the window itself.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityDetalhesCanaisBinding = inflate(inflater, null, false)
        // With attach true, inflate returns parent, and the lookups then start from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityDetalhesCanaisBinding =
            bind(inflater.inflate(R.layout.activity_detalhes_canais, parent, attach))
    }
}
