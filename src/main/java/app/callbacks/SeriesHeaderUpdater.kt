/*
 * Sets either the poster URL (kind 0) or the backdrop URL (any other kind) on the details screen's
 * header adapter and redraws position 0.
 */
package app.callbacks

import app.feed.SeriesHeaderAdapter
import com.jalritra.plus.DetalhesSeriesActivity

class SeriesHeaderUpdater(private val activity: DetalhesSeriesActivity, private val text: String?, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val hb: SeriesHeaderAdapter = activity.headerAdapter
                hb.posterUrl = text
                // notifyItemChanged(0) rebinds only position 0, so the new URL, which may be null,
                // shows without a full refresh.
                hb.notifyItemChanged(0)
            }
            else -> {
                val hb: SeriesHeaderAdapter = activity.headerAdapter
                hb.backdropUrl = text
                hb.notifyItemChanged(0)
            }
        }
    }
}
