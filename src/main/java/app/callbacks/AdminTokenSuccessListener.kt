package app.callbacks

import android.widget.Toast
import com.google.firebase.auth.GetTokenResult
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

/**
 * Receives the admin's ID token and starts the admin request on a worker thread.
 * Kind 0: enable/disable a master code (activity AdminMasterCodesActivity, target the code, token
 * as String?, null when it could not be had). Kind 1: enable/disable a user account (activity
 * UserAdminActivity, target the AdminUser, token inside a GetTokenResult).
 */
class AdminTokenSuccessListener(
    val activity: Any,
    val target: Any?,
    val flag: Boolean,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        when (kind) {
            0 -> {
                val codesActivity = activity as AdminMasterCodesActivity
                val token = result as String?
                if (token == null) {
                    codesActivity.runOnUiThread(AdminTokenErrorHandler(codesActivity, 0))
                } else {
                    Thread(ActionTask(target as String, flag, codesActivity, token)).start()
                }
            }
            else -> {
                val userActivity = activity as UserAdminActivity
                val token = (result as GetTokenResult).token
                if (token == null) {
                    userActivity.setLoading(false)
                    Toast.makeText(userActivity, "Falha ao obter token admin", Toast.LENGTH_LONG).show()
                } else {
                    Thread(ActionTask(target as AdminUser, flag, userActivity, token)).start()
                }
            }
        }
        return Unit
    }
}
