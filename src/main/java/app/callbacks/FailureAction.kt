package app.callbacks

import android.widget.Toast
import com.jalritra.plus.UserAdminActivity

/**
 * UI-thread report of a request that failed before any HTTP status came back. Kind 1: the
 * admin's "send notification to user" request (DispatchTask kind 2).
 */
class FailureAction(
    @JvmField val activity: UserAdminActivity,
    @JvmField val error: Exception,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> Toast.makeText(activity, "Falha ao enviar notificação: ${error.message}", Toast.LENGTH_LONG).show()
        }
    }
}
