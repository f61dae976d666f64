/*
 * Posts a list with native ads mixed in to one of three InicioActivity adapters, chosen by kind: 0
 * goes to seriesAdapter, 1 to recentesAdapter, and any other value to filmesAdapter. baseItems is
 * only logged so its size can be compared with mixedItems; the adapter receives mixedItems. A
 * companion helper logs a Cast client's media status.
 */
package app.callbacks

import android.util.Log
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.jalritra.plus.InicioActivity

class AdsListSubmitter(
    val activity: InicioActivity,
    val baseItems: List<*>,
    val mixedItems: List<*>,
    val kind: Int
) : Runnable {

    override fun run() {
        when (kind) {
            0 -> {
                // Skips the update once the activity is finishing or destroyed, since the list may
                // arrive after the screen is gone.
                if (activity.isFinishing || activity.isDestroyed) return
                Log.d(
                    "NativeAds",
                    "S\u00e9ries em alta: base=${baseItems.size}, mixed=${mixedItems.size}, adsHabilitados=${!activity.adsDisabled}"
                )
                activity.seriesAdapter.submitList(mixedItems)
            }
            1 -> {
                if (activity.isFinishing || activity.isDestroyed) return
                Log.d(
                    "NativeAds",
                    "Recentes: base=${baseItems.size}, mixed=${mixedItems.size}, adsHabilitados=${!activity.adsDisabled}"
                )
                activity.recentesAdapter.submitList(mixedItems)
            }
            else -> {
                if (activity.isFinishing || activity.isDestroyed) return
                Log.d(
                    "NativeAds",
                    "Filmes em alta: base=${baseItems.size}, mixed=${mixedItems.size}, adsHabilitados=${!activity.adsDisabled}"
                )
                activity.filmesAdapter.submitList(mixedItems)
            }
        }
    }

    companion object {
        /** Logs the cast client's player state and idle reason under a label such as "t+10s". */
        @JvmStatic
        fun logClientState(client: RemoteMediaClient, label: String) {
            // mediaStatus may be null, in which case both fields print as "null".
            val status = client.mediaStatus
            Log.d("CastHelper", "[$label] playerState=${status?.playerState} idleReason=${status?.idleReason}")
        }
    }
}
