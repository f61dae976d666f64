/*
 * Reports a failed Play services Task on the notifications screen, with a code picking the
 * message. Codes 0 (token lookup) and 1 (authentication) clear the loading state and show the
 * exception's localized message.
 */
package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.NotificationsActivity

class NotificationFailureListener(
    val activity: NotificationsActivity,
    val loadRegisteredTokens: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (loadRegisteredTokens) {
            0 -> {
                activity.setLoading(false)
                Toast.makeText(
                    activity,
                    "Falha ao buscar tokens: " + e.localizedMessage,
                    Toast.LENGTH_LONG
                ).show()
            }
            1 -> {
                activity.setLoading(false)
                Toast.makeText(
                    activity,
                    "Falha ao autenticar: " + e.localizedMessage,
                    Toast.LENGTH_SHORT
                ).show()
            }
            else -> {
                // Any other code shows a fixed message and closes the activity, and it does not
                // reset the loading state first.
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
        }
    }
}
