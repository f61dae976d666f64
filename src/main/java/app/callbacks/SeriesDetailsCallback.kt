package app.callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.u_2

class SeriesDetailsCallback(val activity: DetalhesSeriesActivity, val holder: u_2, val stateHolder: EpisodeInfo, val item: ContentItem, val mode: Int) : () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> DetalhesSeriesActivity.openEpisode(activity, holder, stateHolder, item, false)
            else -> if (activity.resolved) { DetalhesSeriesActivity.openEpisode(activity, holder, stateHolder, item, true) } else { activity.startActivity(Intent(activity, PremiumActivity::class.java)) }
        }
        return Unit
    }
}
