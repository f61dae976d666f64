/*
 * Two-argument callback that casts its inputs to a set of available video ids and a nullable user
 * id. It then passes them, with the season index and loader, to a TaskRunnable on the UI thread.
 */
package app.callbacks

import app.feed.EpisodeAdapter as SeasonLoader
import com.jalritra.plus.DetalhesSeriesActivity

class SeriesAvailabilityCallback(
    val activity: DetalhesSeriesActivity,
    val seasonIndex: Int,
    val loader: SeasonLoader
) : (Any?, Any?) -> Unit {
    override fun invoke(videoIds: Any?, myUid: Any?) {
        val available = videoIds as Set<*>
        val myUidStr = myUid as String?
        activity.runOnUiThread(
            TaskRunnable(activity, seasonIndex, available, myUidStr, loader)
        )
    }
}
