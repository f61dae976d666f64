/*
 * Handles three kinds of input on the channels screen: chip selection filters the channel list by
 * category, the bottom navigation opens the other top-level screens, and pull-to-refresh reloads
 * channels. Chip changes read and write the activity's selection state (selectedCategoryName,
 * selectedCategoryId, filteredCanais) and finish with updateCanaisList. Adult categories first
 * pass a premium check and, for premium users who have not confirmed, an overlay whose button
 * receives a ClickHandler2. The refresh path schedules a delayed DispatchRunnable before calling
 * loadCanais.
 */
package app.callbacks

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import app.dispatch.DispatchRunnable
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.SeriesActivity

class CanaisListener(
    val activity: CanaisActivity
) : ChipGroup.OnCheckedStateChangeListener,
    com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener,
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    override fun onCheckedChanged(group: ChipGroup, checkedIds: MutableList<Int>) {
        val id = if (checkedIds.isNotEmpty()) (checkedIds[0] as Number).toInt() else -1
        val chip = if (id != -1) group.findViewById<View>(id) as Chip? else null
        val selected = chip?.text?.toString() ?: "Todos"
        // Reselecting the current category returns early, so the list is not filtered or redrawn
        // again.
        if (selected == activity.selectedCategoryName) return

        val category = if (selected != "Todos") {
            activity.categorias.firstOrNull { it.name == selected }
        } else {
            null
        }
        val categoryId = category?.id
        val isAdultCat = category?.isAdult
        val isPremium = activity.isPremium
        val adultConfirmed = activity.adultConfirmed
        Log.d("CanaisActivityLog", "chipChanged: selected='$selected', selectedCategoryId=$categoryId, isAdultCat=$isAdultCat, premium=$isPremium, adultConfirmed=$adultConfirmed")

        // A missing category or a null isAdult counts as not adult.
        val isAdult = category?.isAdult == true
        if (isAdult) {
            if (!activity.isPremium) {
                Log.d("CanaisActivityLog", "chipChanged: block adult category for non-premium user")
                android.widget.Toast.makeText(
                    activity,
                    "Apenas usu\u00e1rios premium e maiores de idade podem acessar esta categoria.",
                    android.widget.Toast.LENGTH_LONG
                ).show()
                group.getChildAt(0).let { if (it is Chip) it.isChecked = true }
                (activity.binding.b as LinearLayout).visibility = View.GONE
                activity.selectedCategoryName = "Todos"
                activity.selectedCategoryId = null
                activity.filteredCanais = activity.allCanais
                activity.updateCanaisList()
                return
            }
            // Premium but not yet confirmed: the chosen category is saved in the selection state,
            // but filteredCanais is left unchanged, and the overlay's button receives a
            // ClickHandler2 carrying the chosen name and category.
            if (!activity.adultConfirmed) {
                activity.selectedCategoryName = selected
                activity.selectedCategoryId = category?.id
                Log.d("CanaisActivityLog", "chipChanged: show adult gate overlay")
                (activity.binding.b as LinearLayout).visibility = View.VISIBLE
                (activity.binding.d as Button).setOnClickListener(
                    ClickHandler2(activity, 0, selected, category)
                )
                return
            }
        } else {
            // Only non-adult selections hide the overlay here; an adult category with a premium,
            // confirmed user falls through without changing it.
            Log.d("CanaisActivityLog", "chipChanged: leaving adult or non-adult category, hide overlay")
            (activity.binding.b as LinearLayout).visibility = View.GONE
        }

        activity.selectedCategoryName = selected
        activity.selectedCategoryId = category?.id
        val logCatId = activity.selectedCategoryId
        val logCatName = category?.name ?: "Todos"
        Log.d("CanaisActivityLog", "chipChanged: apply filter for categoryId=$logCatId ('$logCatName')")
        // A null id uses allCanais itself; otherwise only channels whose categoryId equals the
        // selected id are kept, so for example id X keeps just the channels tagged X.
        activity.filteredCanais = if (activity.selectedCategoryId == null) {
            activity.allCanais
        } else {
            activity.allCanais.filter { it.categoryId == activity.selectedCategoryId }
        }
        activity.updateCanaisList()
    }

    /**
     * Each other tab starts its activity and reports the item as handled; the channels tab returns
     * true without starting anything, and unknown ids return false so the item is not treated as
     * selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        val canaisActivity = activity
        if (itemId == R.id.nav_inicio) {
            val destInicio = Intent(canaisActivity, InicioActivity::class.java)
            canaisActivity.startActivity(destInicio)
            // Passing 0 for both transitions removes the switch animation.
            canaisActivity.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == R.id.nav_feed) {
            val destFeed = Intent(canaisActivity, FeedActivity::class.java)
            canaisActivity.startActivity(destFeed)
            canaisActivity.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == R.id.nav_filmes) {
            val destFilmes = Intent(canaisActivity, FilmesActivity::class.java)
            canaisActivity.startActivity(destFilmes)
            canaisActivity.overridePendingTransition(0, 0)
            return true
        }
        if (itemId == R.id.nav_canais) {
            return true
        }
        if (itemId == R.id.nav_series) {
            val destSeries = Intent(canaisActivity, SeriesActivity::class.java)
            canaisActivity.startActivity(destSeries)
            canaisActivity.overridePendingTransition(0, 0)
            return true
        }
        return false
    }

    override fun onRefresh() {
        // The DispatchRunnable with code 10 is posted before loading starts and runs 8000 ms later
        // on the main thread, whether or not loadCanais has finished.
        Handler(Looper.getMainLooper()).postDelayed(DispatchRunnable(this.activity, 10), 8000L)
        this.activity.loadCanais()
    }
}
