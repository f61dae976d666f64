package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.UserAdminActivity

/**
 * Failures on the users admin screen: 0, 1 and 2 getting the admin's ID token (delete, enable or
 * disable, callable actions), 3 the password reset e-mail, 4 the admin check, which closes the
 * screen.
 */
class UserAdminFailureListener(val activity: UserAdminActivity, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        activity.setLoading(false)
        when (kind) {
            3 -> Toast.makeText(activity, "Erro ao enviar e-mail: ${e.message}", Toast.LENGTH_LONG).show()
            4 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            else -> Toast.makeText(activity, "Falha ao obter token: ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
