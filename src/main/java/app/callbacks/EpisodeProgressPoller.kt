package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity

/**
 * Kind 7: the series details screen's download-progress poller redraws the episode rows and runs
 * again a second later (onPause removes it).
 */
class EpisodeProgressPoller(@JvmField val target: Any, @JvmField val kind: Int) : Runnable {
    override fun run() {
        val activity = target as DetalhesSeriesActivity
        activity.episodeAdapter.notifyDataSetChanged()
        activity.handler.postDelayed(this, 1000)
    }
}
