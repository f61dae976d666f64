/*
 * Filter changes, a delayed refresh and bottom-navigation clicks for the movies screen all go
 * through FilmesCallbacks, which acts on the FilmesActivity it is given. For chip groups,
 * filterIndex chooses the filter: 0 updates filterGenre, 1 updates filterSort, and any other value
 * updates filterYear. Each change is written to the activity and then starts a page-reset
 * applyFilters. As a Runnable, it turns loading on at once and reloads later.
 */
package app.callbacks

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import java.lang.Runnable as Action
import com.google.android.material.chip.ChipGroup.OnCheckedStateChangeListener as OnCheckedChangeListener
import com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener as NavigationListener
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.SeriesActivity

class FilmesCallbacks(
    private val activity: FilmesActivity,
    private val filterIndex: Int
) : OnCheckedChangeListener, Action, NavigationListener {

    override fun onCheckedChanged(group: ChipGroup, selectedIds: List<Int>) {
        when (filterIndex) {
            0 -> {
                val selId = if (selectedIds.isNotEmpty()) (selectedIds[0] as Number).toInt() else -1
                val chip = if (selId != -1) group.findViewById<Chip>(selId) else null
                val newGenre = chip?.tag?.toString() ?: "Todos"
                // applyFilters only runs when the value really changes, so checking the same chip
                // again does not reset the page.
                if (newGenre != activity.filterGenre) {
                    activity.filterGenre = newGenre
                    activity.applyFilters(resetPage = true)
                }
            }
            1 -> {
                val selId = if (selectedIds.isNotEmpty()) (selectedIds[0] as Number).toInt() else -1
                val chip = if (selId != -1) group.findViewById<Chip>(selId) else null
                // Unlike genre and year, clearing the sort chip keeps the current sort, so the
                // check below fails and nothing reloads.
                val newSort = chip?.tag?.toString() ?: activity.filterSort
                if (newSort != activity.filterSort) {
                    activity.filterSort = newSort
                    activity.applyFilters(resetPage = true)
                }
            }
            else -> {
                val selId = if (selectedIds.isNotEmpty()) (selectedIds[0] as Number).toInt() else -1
                val chip = if (selId != -1) group.findViewById<Chip>(selId) else null
                val newYear = chip?.tag?.toString() ?: "Todos"
                if (newYear != activity.filterYear) {
                    activity.filterYear = newYear
                    activity.applyFilters(resetPage = true)
                }
            }
        }
    }

    override fun run() {
        // The delayed task runs on the main looper 8000 ms later and skips applyFilters if the
        // activity is finishing by then.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!activity.isFinishing) {
                activity.applyFilters()
            }
        }, 8000)
        // This is posted code, so setLoading(true) takes effect before the delayed applyFilters.
        activity.setLoading(true)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_inicio -> {
                // The zero-argument transition override opens the new screen without an animation.
                activity.startActivity(Intent(activity, InicioActivity::class.java)); activity.overridePendingTransition(0, 0)
                true
            }
            R.id.nav_feed -> {
                activity.startActivity(Intent(activity, FeedActivity::class.java)); activity.overridePendingTransition(0, 0)
                true
            }
            // This is already the movies screen, so the selection is consumed and no activity is
            // started.
            R.id.nav_filmes -> true
            R.id.nav_series -> {
                activity.startActivity(Intent(activity, SeriesActivity::class.java)); activity.overridePendingTransition(0, 0)
                true
            }
            R.id.nav_canais -> {
                activity.startActivity(Intent(activity, CanaisActivity::class.java)); activity.overridePendingTransition(0, 0)
                true
            }
            else -> false
        }
    }
}
