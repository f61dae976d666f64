package app.callbacks

import android.widget.Toast
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import org.json.JSONObject

/**
 * "Ver indicações" on the users admin screen got its HTTP answer (UI thread, kind 0): a 2xx body is
 * shown by UserAdminActivity.showInvites, anything else as an error toast.
 */
class ReferralStatusTask(
    val responseCode: Int,
    val kind: Int,
    val activity: UserAdminActivity,
    val user: AdminUser,
    val body: String
) : Runnable {
    override fun run() {
        activity.setLoading(false)
        if (responseCode in 200..299) {
            try {
                activity.showInvites(user, JSONObject(body))
            } catch (e: Exception) {
                Toast.makeText(activity, "Resposta inválida das indicações", Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(activity, "Erro ao carregar indicações (HTTP $responseCode)", Toast.LENGTH_LONG).show()
        }
    }
}
