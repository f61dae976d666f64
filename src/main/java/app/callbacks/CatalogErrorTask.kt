package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * UI end of a catalogue build that threw (BackgroundTask mode 0, kind 0): the status dialog tells
 * the error and how long the call ran, and the progress view goes away.
 */
class CatalogErrorTask(
    private val dialog: AlertDialog,
    private val activity: AdminContentsConfigActivity,
    private val durationMs: Long,
    private val error: Exception,
    private val kind: Int,
) : Runnable {
    override fun run() {
        activity.progress.visibility = View.GONE
        dialog.setMessage("Erro ao gerar catálogo Xtream após ${durationMs / 1000.0}s: ${error.message}")
        if (!dialog.isShowing && !activity.isFinishing) dialog.show()
    }
}
