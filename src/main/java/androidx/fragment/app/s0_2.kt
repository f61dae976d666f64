package androidx.fragment.app

import android.app.Activity
import androidx.activity.OnBackPressedCallback

/**
 * A back-press callback of the project (kept under the name the shrinker gave it; not part of
 * Fragment). Kind 3: the series details screen closes.
 */
class s0_2(@JvmField val target: Any, @JvmField val kind: Int) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        (target as Activity).finish()
    }
}
