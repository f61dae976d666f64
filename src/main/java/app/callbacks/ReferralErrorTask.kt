package app.callbacks

import android.widget.Toast
import com.jalritra.plus.UserAdminActivity

/** "Ver indicações" failed before an HTTP answer (UI thread, kind 0). */
class ReferralErrorTask(val activity: UserAdminActivity, val kind: Int) : Runnable {
    override fun run() {
        activity.setLoading(false)
        Toast.makeText(activity, "Falha ao carregar indicações", Toast.LENGTH_LONG).show()
    }
}
