/*
 * Reports a failed task on the premium config screen. Kinds 0 and 1 hide the progress view and
 * show a load or save error in a toast. Any other kind shows a permission-check failure and closes
 * the activity.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.AdminPremiumConfigActivity

class PremiumConfigFailureListener(val activity: AdminPremiumConfigActivity, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao carregar: " + e.message, Toast.LENGTH_LONG).show()
            }
            1 -> {
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao salvar: " + e.message, Toast.LENGTH_LONG).show()
            }
            else -> {
                Toast.makeText(activity, "Falha ao verificar permiss\u00e3o", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
