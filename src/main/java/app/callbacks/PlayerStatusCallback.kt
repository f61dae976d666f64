/*
 * Forwards each player status string to the UI thread by way of PlayerStatusUpdater. The mode
 * picks the last argument passed: 0 gives 3, 1 gives 4, and any other value gives 5.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import com.jalritra.plus.PlayerExoActivity

class PlayerStatusCallback(
    private val activity: com.jalritra.plus.PlayerExoActivity,
    private val statusView: android.widget.TextView,
    private val glowView: View,
    private val mode: Int
) : (String) -> Unit {
    override fun invoke(status: String) {
        when (mode) {
            0 -> activity.runOnUiThread(PlayerStatusUpdater(status, statusView, glowView, 3))
            1 -> activity.runOnUiThread(PlayerStatusUpdater(status, statusView, glowView, 4))
            else -> activity.runOnUiThread(PlayerStatusUpdater(status, statusView, glowView, 5))
        }
    }
}
