package app.callbacks

import android.content.DialogInterface
import android.util.Log
import app.ads2.UpdateInstaller
import com.jalritra.plus.InicioActivity

/**
 * Dismiss listener of the home screen's update dialogs. Kind 0 (in-app download dialog) also
 * stops forwarding download progress to the closed dialog's views.
 */
class DismissListener(
    @JvmField val activity: InicioActivity,
    @JvmField val kind: Int,
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface?) {
        when (kind) {
            0 -> {
                UpdateInstaller.downloadListener = null
                Log.d("UpdateLogs", "in_app update dialog dismissed")
            }
            else -> Log.d("UpdateLogs", "update prompt dismissed")
        }
    }
}
