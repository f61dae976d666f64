/*
 * Renders a spinner's rows from a list of text items, marking one position with accent color,
 * active background and bold type. The closed spinner and its dropdown each choose their
 * highlighted position through the selection fields. Both go through one binding routine, so each
 * recycled row is fully restyled.
 */
package app.feed

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalritra.app.R
import com.jalritra.plus.PlayerChannelActivity

class SpinnerItemAdapter(context: PlayerChannelActivity, private val items: ArrayList<Any>) : ArrayAdapter<Any>(context, R.layout.spinner_item, items) {

    /**
     * With the defaults, the dropdown highlights position 1 while the closed view highlights
     * position 0. Setting useDropDownSelection to false makes both follow viewSelection.
     */
    var dropDownSelection: Int = 1
    var useDropDownSelection: Boolean = true
    var viewSelection: Int = 0

    private fun bindItemView(position: Int, convertView: View?, parent: ViewGroup, selectedPosition: Int): View {
        val view: View
        val view2 = convertView ?: LayoutInflater.from(getContext()).inflate(R.layout.spinner_item, parent, false)
        val tv2 = view2.findViewById<TextView>(R.id.spinnerItemText)
        // Every item must be a CharSequence; any other object makes this cast throw.
        tv2.setText(items.get(position) as CharSequence)
        val brandColor = ContextCompat.getColor(getContext(), R.color.colorAccent)
        val defaultColor = ContextCompat.getColor(getContext(), R.color.black)
        // Both branches set color, background and typeface, so a reused convertView never keeps an
        // earlier highlight.
        if (position == selectedPosition) {
            tv2.setTextColor(brandColor)
            tv2.setBackgroundResource(R.drawable.spinner_item_bg_active)
            tv2.setTypeface(null, Typeface.BOLD)
            view = view2
        } else {
            tv2.setTextColor(defaultColor)
            tv2.setBackgroundResource(R.drawable.spinner_item_bg)
            tv2.setTypeface(null, Typeface.NORMAL)
            view = view2
        }
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindItemView(position, convertView, parent, if (useDropDownSelection) dropDownSelection else viewSelection)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return bindItemView(position, convertView, parent, viewSelection)
    }
}
