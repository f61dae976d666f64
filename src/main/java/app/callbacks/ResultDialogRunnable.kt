package app.callbacks

import android.app.Dialog
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * UI end of the catalogue sync (BackgroundTask3 kind 0): closes the waiting dialog, hides the
 * progress view and shows the server's report, kind 2 as a failure and 3 as a success.
 */
class ResultDialogRunnable(
    private val dialog: Dialog,
    private val activity: AdminContentsConfigActivity,
    private val message: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try { dialog.dismiss() } catch (_: Throwable) {}
        activity.progress.visibility = View.GONE
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(if (kind == 2) "Falha na sincronização" else "Sincronização concluída")
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }
}
