/*
 * Reports failed profile tasks with a toast. Stage 0 also undoes the loading state so the screen
 * can be used again, and every other stage only shows a message.
 */
package app.callbacks

import android.widget.LinearLayout
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ProfileActivity

class ProfileFailureListener(
    private val activity: com.jalritra.plus.ProfileActivity,
    private val stage: Int
) : com.google.android.gms.tasks.OnFailureListener {
    override fun onFailure(e: Exception) {
        when (stage) {
            0 -> {
                android.widget.Toast.makeText(activity, "Falha ao obter token.", android.widget.Toast.LENGTH_SHORT).show()
                // Clearing isLoading, re-enabling the IPTV row and closing the dialog lets the
                // user retry after the token request fails.
                activity.isLoading = false
                (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                activity.dismissDialog()
            }
            else -> {
                android.widget.Toast.makeText(activity, "Falha ao autenticar para upload.", android.widget.Toast.LENGTH_SHORT).show()
            }
        }
    }
}
