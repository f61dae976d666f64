package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * UI-thread end of a content sync that failed before an answer (kind 1: the catalogue sync of
 * the contents config screen): the wait dialog closes, progress hides and the error is shown with
 * the time spent.
 */
class ErrorDialogRunnable(
    @JvmField val dialog: AlertDialog,
    @JvmField val activity: AdminContentsConfigActivity,
    @JvmField val elapsedMs: Long,
    @JvmField val error: Exception,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        dialog.dismiss()
        activity.progress.visibility = View.GONE
        val seconds = elapsedMs / 1000.0
        AlertDialog.Builder(activity)
            .setTitle("Erro na sincronização")
            .setMessage("Falhou após " + String.format(java.util.Locale.US, "%.1f", seconds) + "s: " + (error.message ?: error.javaClass.simpleName))
            .setPositiveButton("OK", null)
            .show()
    }
}
