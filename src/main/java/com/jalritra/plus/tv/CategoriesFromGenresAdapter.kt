/*
 * Spinner adapter for category names built from TMDB genres: the dropdown row at the category
 * spinner's current selection is drawn activated with black text, and every other row is drawn in
 * white.
 */
package com.jalritra.plus.tv

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class CategoriesFromGenresAdapter(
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

        // The cast requires the dropdown layout's root view to be a TextView.
        val view =
            super.getDropDownView(
                position,
                convertView,
                parent
            ) as TextView

        val isSel =
            position ==
                    fragment.spinnerCategory
                        .selectedItemPosition

        // Both the state and the colour are set on every call, so a recycled convertView never
        // keeps an earlier row's highlight.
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
