package app.callbacks

import android.widget.Toast
import com.jalritra.plus.NotificationsActivity

/**
 * UI-thread result of the admin notification send (kind 2): loading stops and the admin sees how
 * many devices were addressed, or the HTTP status with the start of the answer.
 */
class NotificationResultTask(
    @JvmField val activity: NotificationsActivity,
    @JvmField val code: Int,
    @JvmField val tokens: List<String>,
    @JvmField val body: String,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        activity.setLoading(false)
        when (kind) {
            else -> if (code in 200..299) {
                Toast.makeText(activity, "Notificação enviada para ${tokens.size} dispositivo(s)", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(activity, "Erro ao enviar (HTTP $code): ${body.take(200)}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
