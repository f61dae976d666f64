/*
 * Callable that opens an episode through DetalhesSeriesActivity.showAdAndOpenEpisode, passing a
 * null note as empty text. kind 0 calls it with false and no check. Any other kind calls it with
 * true only when activity.resolved is set, and otherwise starts PremiumActivity.
 */
package app.callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.PremiumActivity

/** kind=0: opens the episode directly; otherwise only premium users open it, others are sent to PremiumActivity. */
class SeriesDetailsAction(
    private val activity: DetalhesSeriesActivity,
    private val note: String?,
    private val script: kotlin.jvm.internal.Ref.ObjectRef<Int?>,
    private val seasonPosterPath: EpisodeInfo,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> DetalhesSeriesActivity.showAdAndOpenEpisode(activity, note.orEmpty(), script, seasonPosterPath, false)
            else -> if (activity.resolved) DetalhesSeriesActivity.showAdAndOpenEpisode(activity, note.orEmpty(), script, seasonPosterPath, true)
                else { val intent = Intent(activity, PremiumActivity::class.java); activity.startActivity(intent) }
        }
    }
}
