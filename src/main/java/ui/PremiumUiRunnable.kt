package ui

import android.view.View
import com.jalritra.plus.InicioActivity

/**
 * Runs on the UI thread once the premium status is known. Kind 1 (home screen): hides the native
 * ad slots for premium users and shows them otherwise.
 */
class PremiumUiRunnable(
    @JvmField val isPremium: Boolean,
    @JvmField val activity: InicioActivity,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> {
                val visibility = if (isPremium) View.GONE else View.VISIBLE
                activity.binding.nativeAdsSlider.visibility = visibility
                activity.binding.nativeAdsSecondary.visibility = visibility
            }
        }
    }
}
