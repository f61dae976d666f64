/*
 * Holds the admin panel's twelve cards, one per section from users to settings. Each card is found
 * once as a MaterialCardView below the view given to bind.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.card.MaterialCardView
import com.jalritra.app.R

/** View binding for R.layout.activity_painel_admin, written by hand from the layout (views the screen uses). */
class ActivityPainelAdminBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * Each field is read while the object is built, in declaration order. If a view with one of
     * these ids is not a MaterialCardView, construction fails with a ClassCastException.
     */
    @JvmField val cardUsers: MaterialCardView = rootView.findViewById(R.id.cardUsers)
    @JvmField val cardChannels: MaterialCardView = rootView.findViewById(R.id.cardChannels)
    @JvmField val cardMovies: MaterialCardView = rootView.findViewById(R.id.cardMovies)
    @JvmField val cardSeries: MaterialCardView = rootView.findViewById(R.id.cardSeries)
    @JvmField val cardReports: MaterialCardView = rootView.findViewById(R.id.cardReports)
    @JvmField val cardPremium: MaterialCardView = rootView.findViewById(R.id.cardPremium)
    @JvmField val cardChat: MaterialCardView = rootView.findViewById(R.id.cardChat)
    @JvmField val cardMaster: MaterialCardView = rootView.findViewById(R.id.cardMaster)
    @JvmField val cardPayments: MaterialCardView = rootView.findViewById(R.id.cardPayments)
    @JvmField val cardNotifications: MaterialCardView = rootView.findViewById(R.id.cardNotifications)
    @JvmField val cardLogs: MaterialCardView = rootView.findViewById(R.id.cardLogs)
    /**
     * A new card needs both an id in the layout and a field here.
     */
    @JvmField val cardSettings: MaterialCardView = rootView.findViewById(R.id.cardSettings)


    companion object {
        @JvmStatic fun bind(view: View): ActivityPainelAdminBinding = ActivityPainelAdminBinding(view)
        // With no parent and no attach, the returned root is detached for the caller to place.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityPainelAdminBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, so the card ids are then found under parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityPainelAdminBinding =
            bind(inflater.inflate(R.layout.activity_painel_admin, parent, attach))
    }
}
