/*
 * Calls refreshSeasons on the series details screen with the stored position; every kind makes the
 * same call, reading episodeAdapter at invoke time.
 */
package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity

class SeriesRefreshAction(
    private val activity: DetalhesSeriesActivity,
    private val position: Int,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> activity.refreshSeasons(position, activity.episodeAdapter)
            else -> activity.refreshSeasons(position, activity.episodeAdapter)
        }
    }
}
