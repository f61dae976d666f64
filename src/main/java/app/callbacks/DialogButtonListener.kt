package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * Kind 1: cancel button of the series report dialog; closes the dialog.
 */
class DialogButtonListener(
    @JvmField val dialog: AlertDialog,
    @JvmField val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            else -> dialog.dismiss()
        }
    }
}
