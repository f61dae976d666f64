package app.callbacks

import android.widget.Toast
import com.jalritra.plus.AdminMasterCodesActivity

/**
 * UI-thread step of the master codes screen. Kind 1: no admin ID token could be had for a code
 * request; the refresh stops and the admin is told.
 */
class MasterCodesRunnable(
    @JvmField val activity: AdminMasterCodesActivity,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> {
                activity.binding.swipeRefresh.isRefreshing = false
                Toast.makeText(activity, "Falha ao obter token de admin", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
