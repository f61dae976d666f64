package app.callbacks

import android.app.Dialog
import android.widget.Toast
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * Outcome of a series (kind 0) or episode (kind 1) problem report: the dialog closes only on
 * success, so the user can send again after a failure.
 */
class ReportSubmitCallback(val activity: DetalhesSeriesActivity, val dialog: Dialog, val kind: Int) : (Boolean) -> Unit {
    override fun invoke(ok: Boolean) {
        activity.runOnUiThread {
            if (ok) {
                Toast.makeText(activity, "Obrigado pelo reporte!", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            } else {
                Toast.makeText(activity, "Falha ao enviar. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
