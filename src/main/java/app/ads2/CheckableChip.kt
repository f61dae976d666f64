package app.ads2

import android.app.Activity
import android.widget.Toast

/**
 * Failure step of a rewarded-ad gate: no rewarded ad could be shown, so the user is told and play
 * does not start. [kind] tells the gate paths apart (0 rewarded-only, 1 every-N rule, 2 no
 * interstitial, 3 interstitial failed to show, 4 interstitial too short).
 */
class CheckableChip(
    @JvmField val activity: Activity,
    @JvmField val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing) return
        Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
    }
}
