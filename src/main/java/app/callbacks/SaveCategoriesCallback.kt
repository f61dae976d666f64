package app.callbacks

import android.widget.Toast
import com.jalritra.plus.ChannelAdminActivity

/**
 * Runs after the category list was saved. Kind 0: a category was deleted; tell the admin and
 * redraw the channel list (its category filter may have named the deleted one).
 */
class SaveCategoriesCallback(
    @JvmField val activity: ChannelAdminActivity,
    @JvmField val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            else -> {
                Toast.makeText(activity, "Categoria excluída", Toast.LENGTH_SHORT).show()
                activity.filterChannels("")
            }
        }
    }
}
