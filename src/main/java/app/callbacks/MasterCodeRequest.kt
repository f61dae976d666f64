package app.callbacks

import android.widget.Toast
import com.jalritra.plus.AdminMasterCodesActivity

/**
 * Create-code request of the master codes screen, run once the admin's ID token is known: posts
 * the code on a worker thread, or stops the refresh and tells the admin when there is no token.
 */
class MasterCodeRequest(
    @JvmField val activity: AdminMasterCodesActivity,
    @JvmField val credits: Int,
    @JvmField val days: Int,
    @JvmField val allowMultipleUses: Boolean,
    @JvmField val name: String,
    @JvmField val description: String,
    @JvmField val validUntil: String?,
    @JvmField val code: String?,
) : (String?) -> Any? {

    override fun invoke(token: String?): Any? {
        if (token == null) {
            activity.runOnUiThread {
                activity.binding.swipeRefresh.isRefreshing = false
                Toast.makeText(activity, "Falha ao obter token de admin", Toast.LENGTH_SHORT).show()
            }
            return Unit
        }
        Thread(
            CreateMasterCodeTask(credits, days, allowMultipleUses, name, description, validUntil, code, activity, token)
        ).start()
        return Unit
    }
}
