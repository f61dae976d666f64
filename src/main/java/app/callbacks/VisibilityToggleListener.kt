/*
 * Click listener that flips a shared visibility flag, shows or hides the target view to match, and
 * makes the button fully opaque when shown and half transparent when hidden.
 */
package app.callbacks

import android.view.View
import android.widget.ImageButton
import kotlin.jvm.internal.Ref

class VisibilityToggleListener(
    val visible: Ref.BooleanRef,
    val target: View?,
    val button: ImageButton,
    val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (mode == 0) {
            // The flag is a shared BooleanRef, so other holders see the new state. Example: false
            // becomes true, the target becomes VISIBLE and the alpha becomes 255.
            val shown = !visible.element
            visible.element = shown
            // With a null target only the flag and the icon change.
            target?.setVisibility(if (shown) View.VISIBLE else View.GONE)
            try {
                button.setImageResource(android.R.drawable.ic_lock_lock)
                button.setImageAlpha(if (visible.element) 255 else 128)
            } catch (th: Throwable) {
                // Icon update is best-effort
            }
        } else {
            val shown = !visible.element
            visible.element = shown
            target?.setVisibility(if (shown) View.VISIBLE else View.GONE)
            try {
                button.setImageResource(android.R.drawable.ic_lock_lock)
                button.setImageAlpha(if (visible.element) 255 else 128)
            } catch (th: Throwable) {
                // Icon update is best-effort
            }
        }
    }
}
