/*
 * Forwards a status value to PlayerStatusUpdater on the player activity's UI thread, translating
 * its own type into the updater's code.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import com.jalritra.plus.PlayerChannelActivity

class StatusUiCallback(
    val activity: PlayerChannelActivity,
    val statusView: TextView,
    val view: View,
    val type: Int,
) : (Any?) -> Any {

    override fun invoke(status: Any?): Any {

        // The mapping is 0 to 0, 1 to 2, and anything else to 1. The status must be a String; null
        // throws before anything is posted.
        if (type == 0) {
            activity.runOnUiThread(PlayerStatusUpdater(status as String, statusView, view, 0))
            return Unit
        }

        if (type == 1) {
            activity.runOnUiThread(PlayerStatusUpdater(status as String, statusView, view, 2))
            return Unit
        }

        activity.runOnUiThread(PlayerStatusUpdater(status as String, statusView, view, 1))
        return Unit
    }
}
