/*
 * Failure listener for Play Services tasks in UngroupedReportsActivity. Mode 0 reports a failed
 * permission check and closes the activity. Any other mode stops the loading state and shows the
 * exception message, which appears as "null" when the exception carries none.
 */
package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.UngroupedReportsActivity

class ReportsFailureListener(
    private val activity: UngroupedReportsActivity,
    private val mode: Int
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        when (mode) {
            0 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }

            else -> {
                activity.setLoading(false)
                Toast.makeText(activity, "Erro ao carregar: ${exception.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
