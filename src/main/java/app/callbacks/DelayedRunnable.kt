package app.callbacks

import android.widget.Toast
import com.jalritra.plus.InicioActivity

/**
 * Kind 0: posted 8 s after the home screen started loading its catalogue. If the loading dialog
 * is still up by then it is closed, so a slow source does not block the screen, and the user is
 * told the list is still on its way.
 */
class DelayedRunnable(
    @JvmField val activity: InicioActivity,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> {
                if (activity.isFinishing || activity.isDestroyed) return
                val dialog = activity.loadingDialog ?: return
                try { dialog.dismiss2() } catch (_: Throwable) {}
                activity.loadingDialog = null
                Toast.makeText(activity, "O catálogo ainda está carregando...", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
