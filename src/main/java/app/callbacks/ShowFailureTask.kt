package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * UI end of the Xtream catalogue build (BackgroundTask mode 0): the status dialog shows the
 * server's answer, kind 0 for a failure and 1 for a success, and the progress view goes away.
 */
class ShowFailureTask(
    private val dialog: AlertDialog,
    private val activity: AdminContentsConfigActivity,
    private val text: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        activity.progress.visibility = View.GONE
        dialog.setMessage(text)
        if (!dialog.isShowing && !activity.isFinishing) dialog.show()
    }
}
