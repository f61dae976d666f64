package app.callbacks

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.ReportsActivity
import com.jalritra.plus.model.CanalCategoria

/**
 * kind picks how target is cast: 0 to 3 are fixed screen or widget types, and any other value
 * expects a SearchView.
 */
class SpinnerSelectionListenerLibrary(
    val target: Any,
    val kind: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (kind) {
            3 -> {
                // Position -1 means no item and is skipped.
                if (position != -1) {
                    val spinner = (target as n.e2_2).c
                    spinner?.setListSelectionHidden(false)
                }
            }
            else -> {
                (target as SearchView).o(position)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
