package app.series

import app.callbacks.DetalhesSeriesRunner
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Worker-thread check of an episode's file on the catalogue server: a HEAD request to [url]. A
 * 2xx answer opens the player for that episode on the UI thread; anything else, or a network
 * error, shows the "not available yet" message.
 */
class StreamCheckRunnable(
    @JvmField val season: Int,
    @JvmField val episode: Int,
    @JvmField val activity: DetalhesSeriesActivity,
    @JvmField val item: ContentItem,
    @JvmField val url: String
) : Runnable {
    override fun run() {
        val available = try {
            client.newCall(Request.Builder().url(url).head().build()).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            false
        }
        if (available) {
            activity.runOnUiThread { activity.openPlayer(season, episode, url) }
        } else {
            activity.runOnUiThread(DetalhesSeriesRunner(activity, 1))
        }
    }

    companion object {
        private val client = OkHttpClient()
    }
}
