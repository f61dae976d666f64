/*
 * Reports the end of an admin content job on AdminContentsConfigActivity. Every branch first
 * dismisses the given dialog and hides the activity's progress view, then shows the message in a
 * way picked by mode.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.jalritra.plus.AdminContentsConfigActivity

class DialogResultRunnable(
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val activity: AdminContentsConfigActivity,
    private val message: String,
    private val mode: Int
) : Runnable {

    override fun run() {
        // Modes 0 and 2 behave the same, with a long toast; mode 1 and any other value use an
        // alert dialog.
        when (mode) {
            0 -> {
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
            1 -> {
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                // A null positive-button listener only closes the alert.
                androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("Catálogo Xtream")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show()
            }
            2 -> {
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
            else -> {
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                // Any mode other than 0, 1 or 2 lands here; its OK button runs
                // AdminDialogClickListener with mode 1 instead of only closing.
                androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("Resultado da sincronização")
                    .setMessage(message)
                    .setPositiveButton("OK", AdminDialogClickListener(activity, 1))
                    .show()
            }
        }
    }
}
