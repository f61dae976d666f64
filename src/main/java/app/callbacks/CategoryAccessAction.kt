package app.callbacks

import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.model.ChannelCategory

/**
 * Runs after the biometric check for an adult channel category (kind 0, the only one used): asks
 * whether adult content is also allowed on the TV and saves the confirmation through
 * AdultToggleListener (variant 1: mobile and TV, variant 0: mobile only), which then opens the
 * category.
 */
class CategoryAccessAction(
    private val activity: CanaisActivity,
    private val uid: String,
    private val categoryName: String,
    private val category: ChannelCategory,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        AlertDialog.Builder(activity)
            .setTitle("Conteúdo adulto")
            .setMessage("Liberar o conteúdo adulto também na TV?")
            .setPositiveButton("Celular e TV", AdultToggleListener(uid, activity, categoryName, category, activity, 1))
            .setNegativeButton("Só no celular", AdultToggleListener(uid, activity, categoryName, category, activity, 0))
            .show()
    }
}
