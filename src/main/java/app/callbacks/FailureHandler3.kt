package app.callbacks

import android.util.Log
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.PlayerChannelActivity

/**
 * Shared failure listener; kind picks the screen:
 * 1 channel admin: the categories could not be read; tells the admin and still fills the filter
 *   (onLoaded) with what is in memory.
 * 9 live channel player: the users document lookup of the watch tracking failed; tracking goes on as for a
 *   user without a referral and the ticker runs.
 * 11 profile: the user's data could not be read; the name view says so and the e-mail is cleared.
 */
class FailureHandler3(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : OnFailureListener {

    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        when (kind) {
            1 -> {
                val activity = first as ChannelAdminActivity
                Toast.makeText(activity, "Erro ao carregar categorias", Toast.LENGTH_SHORT).show()
                (second as () -> Any?).invoke()
            }
            9 -> {
                val activity = first as PlayerChannelActivity
                Log.w(activity.logTag, "[watch] users lookup failed", e)
                activity.trackingEnabled = true
                activity.watchSessionActive = false
                (second as () -> Any?).invoke()
            }
            else -> {
                (first as TextView).text = "Erro ao carregar dados do usuário."
                (second as TextView).text = ""
            }
        }
    }
}
