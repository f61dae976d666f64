package app.callbacks

import android.content.Intent
import com.jalritra.plus.InicioActivity

/**
 * Runs once the interstitial gate is passed. Kind 2: the home screen's "continue watching" tap
 * opens the player intent that was prepared before the ad.
 */
class PendingAction(
    @JvmField val intent: Intent,
    @JvmField val activity: InicioActivity,
    @JvmField val kind: Int,
) : () -> Unit {

    override fun invoke() {
        when (kind) {
            else -> if (!activity.isFinishing) activity.startActivity(intent)
        }
    }
}
