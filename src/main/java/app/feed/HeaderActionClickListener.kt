package app.feed

import android.view.View

/** Click on the series header's favourite (kind 0) or report (kind 1) button: runs the screen's action. */
class HeaderActionClickListener(
    @JvmField val kind: Int,
    @JvmField val action: () -> Unit
) : View.OnClickListener {
    override fun onClick(v: View) {
        action()
    }
}
