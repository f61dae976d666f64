package app.callbacks

import com.jalritra.plus.InicioActivity

/**
 * Debounced refresh of the home screen after more native ads loaded (kind 1, posted 400 ms after
 * the first new ad): the ad slots are rebuilt once and the next new ad may schedule again.
 */
class RefreshRunnable(val activity: InicioActivity, val kind: Int) : Runnable {
    override fun run() {
        activity.searching = false
        if (activity.isFinishing || activity.isDestroyed) return
        activity.buildSliders()
    }
}
