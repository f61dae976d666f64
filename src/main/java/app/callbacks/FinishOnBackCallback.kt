package app.callbacks

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * A back-press callback of the project. Kind 3: the series details screen closes.
 */
class FinishOnBackCallback(@JvmField val target: Any, @JvmField val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        (target as Activity).finish()
    }
}
