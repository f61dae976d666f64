package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ReportsActivity

/**
 * Failures of the reports screen: 0 loading reports/all (error state shown), 1 saving a report,
 * 2 reading the signed-in user's document (the screen closes).
 */
class ReportsFailureListener2(@JvmField val activity: ReportsActivity, @JvmField val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                activity.setLoading(false)
                activity.binding.stateError.text = "Erro ao carregar reports: ${e.message ?: ""}"
                activity.binding.stateError.visibility = View.VISIBLE
            }
            1 -> {
                activity.setLoading(false)
                Toast.makeText(activity, "Erro ao salvar: ${e.message ?: ""}", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Toast.makeText(activity, "Erro ao verificar permissões", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
