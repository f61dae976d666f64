/*
 * Turns spinner selections on the admin sessions screen into sort or filter state on the activity.
 * After every selection it calls applyFilters. Clearing the selection leaves the state unchanged.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.jalritra.plus.AdminSessionsMonitorActivity

class SpinnerSelectionListener2(
    private val activity: AdminSessionsMonitorActivity,
    private val mode: Int
) : AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>) {}

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        // Mode 0 is the sort spinner, any other mode the filter spinner
        if (mode == 0) {
            // Positions 0 to 2 map to most watched, A–Z and Z–A; any other position, such as 3,
            // falls back to most watched.
            activity.sortOrder = when (position) {
                0 -> SortOrder.MOST_WATCHED
                1 -> SortOrder.AZ
                2 -> SortOrder.ZA
                else -> SortOrder.MOST_WATCHED
            }
            AdminSessionsMonitorActivity.applyFilters(activity)
        } else {
            // The filter spinner's adapter items must be Strings.
            val value = parent.getItemAtPosition(position) as String
            activity.selectedFilter = if (value == "Todos") null else value
            AdminSessionsMonitorActivity.applyFilters(activity)
        }
    }
}
