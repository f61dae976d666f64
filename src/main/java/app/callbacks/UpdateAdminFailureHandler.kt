/*
 * Reports failed tasks on UpdateAdminActivity. Mode 0 covers a failed load and any mode other than
 * 0 or 1 a failed save; both hide the progress overlay and show the error in a long toast. Mode 1
 * covers a failed permission check.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.UpdateAdminActivity

class UpdateAdminFailureHandler(
    private val activity: UpdateAdminActivity,
    private val mode: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                activity.progressOverlay.visibility = View.GONE
                Toast.makeText(activity, "Erro ao carregar: ${e.message}", Toast.LENGTH_LONG).show()
            }
            1 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                // The screen is closed without hiding the overlay, because the permission could
                // not be confirmed.
                activity.finish()
            }
            else -> {
                activity.progressOverlay.visibility = View.GONE
                Toast.makeText(activity, "Erro ao salvar: ${e.message}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
