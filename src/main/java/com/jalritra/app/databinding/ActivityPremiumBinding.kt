/*
 * Holds the premium screen's views: header, description, benefits, price and promo texts with a
 * promo timer, three plan radio buttons, plan status, subscribe and redeem-code buttons, a back
 * button, a history list with its empty text and an error view. Each alias is assigned from a
 * field declared above it, so every alias points at the same object as its source.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.jalritra.app.R

/**
 * View binding for R.layout.activity_premium, written by hand from the layout (views the screen
 * uses). Several views go by two names because the callbacks use both.
 */
class ActivityPremiumBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * Field names differ from ids here; for example, headerView reads R.id.textHeader, so match
     * the layout by id.
     */
    @JvmField val headerView: TextView = rootView.findViewById(R.id.textHeader)
    @JvmField val descriptionView: TextView = rootView.findViewById(R.id.textDescription)
    @JvmField val benefitsView: TextView = rootView.findViewById(R.id.textBenefits)
    @JvmField val priceText: TextView = rootView.findViewById(R.id.textPrice)
    @JvmField val promoText: TextView = rootView.findViewById(R.id.textPromo)
    @JvmField val promoTimerText: TextView = rootView.findViewById(R.id.textPromoTimer)
    @JvmField val radioMonthly: RadioButton = rootView.findViewById(R.id.radioMonthly)
    @JvmField val radioQuarterly: RadioButton = rootView.findViewById(R.id.radioQuarterly)
    @JvmField val radioSemiannual: RadioButton = rootView.findViewById(R.id.radioSemiannual)
    /**
     * monthlyRadio, quarterlyRadio and semiRadio are the radio buttons above, so checking one
     * through either name changes the same button.
     */
    @JvmField val monthlyRadio: RadioButton = radioMonthly
    @JvmField val quarterlyRadio: RadioButton = radioQuarterly
    @JvmField val semiRadio: RadioButton = radioSemiannual
    @JvmField val textPlanStatus: TextView = rootView.findViewById(R.id.textPlanStatus)
    @JvmField val statusText: TextView = textPlanStatus
    @JvmField val buttonSubscribe: MaterialButton = rootView.findViewById(R.id.buttonSubscribe)
    @JvmField val subscribeButton: MaterialButton = buttonSubscribe
    @JvmField val buttonRedeemCode: MaterialButton = rootView.findViewById(R.id.buttonRedeemCode)
    @JvmField val buttonBack: View = rootView.findViewById(R.id.buttonBack)
    @JvmField val historyContainer: LinearLayout = rootView.findViewById(R.id.historyContainer)
    /**
     * contentContainer is historyContainer itself, so views added through either name end up in
     * the same LinearLayout.
     */
    @JvmField val contentContainer: LinearLayout = historyContainer
    @JvmField val textNoHistory: TextView = rootView.findViewById(R.id.textNoHistory)
    @JvmField val errorView: View = rootView.findViewById(R.id.errorView)


    companion object {
        @JvmStatic fun bind(view: View): ActivityPremiumBinding = ActivityPremiumBinding(view)
        // With no parent and no attach, root comes back detached.
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityPremiumBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, so the lookups then run from parent.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityPremiumBinding =
            bind(inflater.inflate(R.layout.activity_premium, parent, attach))
    }
}
