package app.callbacks

import android.view.View
import android.widget.ImageButton
import kotlin.jvm.internal.Ref

/**
 * Flips the shared visible flag. It is passed as a Ref so the caller sees the new state. Both mode
 * values act the same.
 */
class VisibilityToggleListener(
    val visible: Ref.BooleanRef,
    val target: View?,
    val button: ImageButton,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 0) {
            val booleanRef = visible
            val z = !booleanRef.element
            booleanRef.element = z
            target?.setVisibility(if (z) View.VISIBLE else View.GONE)
            try {
                button.setImageResource(android.R.drawable.ic_lock_lock)
                // The icon is fully opaque while the target is shown and half transparent
                // (128/255) while it is hidden.
                button.setImageAlpha(if (visible.element) 255 else 128)
            } catch (th: Throwable) {
                // Icon update is best-effort
            }
        } else {
            val booleanRef2 = visible
            val z2 = !booleanRef2.element
            booleanRef2.element = z2
            target?.setVisibility(if (z2) View.VISIBLE else View.GONE)
            try {
                button.setImageResource(android.R.drawable.ic_lock_lock)
                button.setImageAlpha(if (visible.element) 255 else 128)
            } catch (th: Throwable) {
                // Icon update is best-effort
            }
        }
    }
}
