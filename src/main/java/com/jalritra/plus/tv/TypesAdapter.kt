/*
 * Spinner adapter for the type filter: each dropdown row is a TextView, and the row at the type
 * spinner's current selection is drawn activated with black text, with the others in white.
 */
package com.jalritra.plus.tv

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class TypesAdapter(
    list: List<String>,
    private val fragment: TvSearchFragment,
    context: Context,
    resId: Int
) : ArrayAdapter<String>(
    context,
    resId,
    list
) {

    override fun getDropDownView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val view =
            super.getDropDownView(
                position,
                convertView,
                parent
            ) as TextView

        // Compared with spinnerType, not spinnerCategory, because this adapter serves the type
        // filter.
        val isSel =
            position ==
                    fragment.spinnerType
                        .selectedItemPosition

        // Both the state and the colour are set on each call, so recycled rows drop any earlier
        // highlight.
        view.isActivated = isSel

        view.setTextColor(
            if (isSel) {
                Color.BLACK
            } else {
                Color.WHITE
            }
        )

        return view
    }
}
