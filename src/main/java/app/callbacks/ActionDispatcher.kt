/*
 * Routes three listener callbacks for one AppCompatActivity: pull-to-refresh, bottom-navigation
 * selection and toolbar menu clicks each map to a fixed action. kind is stored but never read, so
 * the interface through which the object is registered decides the job. Both item callbacks map a
 * menu id to an activity class and return false for any other id.
 */
package app.callbacks

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationBarView
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.MyReportsActivity
import com.jalritra.plus.PainelAdminActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.SettingsActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Merged listener of several screens; kind picks the job:
 * 5 bottom navigation: opens the chosen tab's screen (without animation) unless it is the one
 *   shown;
 * 6 admin orders pull-to-refresh: reloads the orders;
 * 10 profile toolbar menu: opens the settings, the referral screen (after the policy dialog,
 *   DialogClickHandler kind 11, until it is accepted), the user's orders and reports, and the
 *   admin panel.
 */
class ActionDispatcher(
    @JvmField val activity: AppCompatActivity,
    @JvmField val kind: Int,
) : SwipeRefreshLayout.OnRefreshListener, NavigationBarView.OnItemSelectedListener, Toolbar.OnMenuItemClickListener {

    /**
     * The activity must be a ManageOrdersActivity here, or the cast throws.
     */
    override fun onRefresh() {
        (activity as ManageOrdersActivity).loadAllOrders()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val target = when (item.itemId) {
            R.id.nav_inicio -> InicioActivity::class.java
            R.id.nav_filmes -> FilmesActivity::class.java
            R.id.nav_series -> SeriesActivity::class.java
            R.id.nav_canais -> CanaisActivity::class.java
            R.id.nav_feed -> FeedActivity::class.java
            else -> return false
        }
        // Choosing the tab of the screen already shown starts nothing but still returns true, so
        // the item stays selected.
        if (!target.isInstance(activity)) {
            activity.startActivity(Intent(activity, target))
            // Zero for both animations removes the transition between tabs.
            activity.overridePendingTransition(0, 0)
        }
        return true
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val target = when (item.itemId) {
            R.id.action_settings -> SettingsActivity::class.java
            R.id.action_my_orders -> MyOrdersActivity::class.java
            R.id.action_my_reports -> MyReportsActivity::class.java
            R.id.action_admin -> PainelAdminActivity::class.java
            R.id.action_referral -> ReferralActivity::class.java
            else -> return false
        }
        // policyAccepted defaults to false, so the dialog shows until true is stored under that
        // key in MegaPlay_prefs.
        val prefs = activity.getSharedPreferences("MegaPlay_prefs", AppCompatActivity.MODE_PRIVATE)
        // Only the referral entry is gated; Cancelar closes the dialog without opening anything.
        if (target == ReferralActivity::class.java && !prefs.getBoolean("policyAccepted", false)) {
            MaterialAlertDialogBuilder(activity).setTitle("Programa de indicação")
                .setMessage("Cada conta só pode usar um código de indicação, e o resgate está sujeito à análise antifraude.")
                .setPositiveButton("Aceitar", DialogClickHandler(11, prefs, activity))
                .setNegativeButton("Cancelar", null).show()
        } else {
            activity.startActivity(Intent(activity, target))
        }
        // Returns true even when only the dialog was shown, so the click counts as handled.
        return true
    }
}
