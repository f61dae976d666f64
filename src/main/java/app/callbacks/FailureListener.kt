package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.NotificationsActivity

/**
 * Failure of the admin notification send: kind 0 the users query failed, kind 1 the admin's ID
 * token could not be had. Loading stops and the error is shown.
 */
class FailureListener(
    @JvmField val activity: NotificationsActivity,
    @JvmField val kind: Int,
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        activity.setLoading(false)
        when (kind) {
            0 -> Toast.makeText(activity, "Erro ao buscar usuários: ${e.message}", Toast.LENGTH_LONG).show()
            else -> Toast.makeText(activity, "Falha ao obter token: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
