/*
 * Failure handler for the profile screen's premium config read. It still sets the IPTV row's
 * visibility from the showIptv flag fixed at construction, then logs a warning with the exception
 * message.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ProfileActivity

class IptvFailureListener(
    val activity: ProfileActivity,
    val showIptv: Boolean
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        val profileActivity = activity
        val binding = profileActivity.binding
        val iptvSection = binding.rowMeusDadosIptv
        val visibility = if (showIptv) View.VISIBLE else View.GONE
        (iptvSection as LinearLayout).visibility = visibility
        Log.w("ProfileActivityLog", "Falha ao carregar app_config/premium para IPTV: " + e.message)
    }
}
