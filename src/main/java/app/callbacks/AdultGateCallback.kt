/*
 * Runs once the adult-content gate has been confirmed. It marks the gate as confirmed and the
 * content as unlocked on the activity, hides the overlay, selects the given category, and rebuilds
 * the filtered channel list before asking the activity to redraw it. Both mode branches run the
 * same steps and differ only in their log text.
 */
package app.callbacks

import android.util.Log
import android.view.View
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory

/**
 * Callback do AdultGate em [CanaisActivity] (lambda).
 */
class AdultGateCallback(
    val activity: CanaisActivity,
    val categoryName: String,
    val category: ChannelCategory,
    val mode: Int,
) : (Void?) -> Unit {
    override fun invoke(result: Void?) {
        when (mode) {
            0 -> {
                activity.adultGateConfirmed = true
                activity.adultContentUnlocked = true
                Log.d("CanaisActivityLog", "adult gate: confirmation saved for mobile+tv, hiding overlay")
                activity.binding.adultGateOverlay.visibility = View.GONE
                activity.selectedCategoryName = categoryName
                // The id must be stored before the next line, because the filter reads
                // selectedCategoryId back from the activity rather than using category.id
                // directly.
                activity.selectedCategoryId = category.id
                activity.filteredCanais = activity.allCanais.filter { it.categoryId == activity.selectedCategoryId }
                // Runs only after filteredCanais has been replaced, so the refresh sees the chosen
                // category's channels.
                activity.updateChannelList()
            }
            else -> {
                activity.adultGateConfirmed = true
                activity.adultContentUnlocked = true
                Log.d("CanaisActivityLog", "adult gate: confirmation saved for mobile-only, hiding overlay")
                activity.binding.adultGateOverlay.visibility = View.GONE
                activity.selectedCategoryName = categoryName
                activity.selectedCategoryId = category.id
                activity.filteredCanais = activity.allCanais.filter { it.categoryId == activity.selectedCategoryId }
                activity.updateChannelList()
            }
        }
    }
}
