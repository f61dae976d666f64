/*
 * Handles two buttons on the series screen: mode 0 shows or hides the filters panel and its
 * overlay together, and any other mode opens SearchActivity.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.SeriesActivity

class SeriesClickListener(
    private val activity: com.jalritra.plus.SeriesActivity,
    private val mode: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (mode) {
            0 -> {
                // Any state other than VISIBLE, including INVISIBLE, counts as hidden and is
                // switched to VISIBLE. The overlay always copies the panel's new state.
                val showFilters = activity.binding.filtersPanel.visibility != android.view.View.VISIBLE
                activity.binding.filtersPanel.visibility = if (showFilters) android.view.View.VISIBLE else android.view.View.GONE
                activity.binding.filtersOverlay.visibility = if (showFilters) android.view.View.VISIBLE else android.view.View.GONE
            }
            else -> {
                // Search opens as a new activity on top of the series screen, which stays on the
                // back stack.
                activity.startActivity(android.content.Intent(activity, com.jalritra.plus.SearchActivity::class.java))
            }
        }
    }
}
