package series

import app.download.SeriesGroup

/** Opens the downloaded episodes of one series group from the downloads list. */
fun interface OnSeriesOpenListener {
    fun invoke(group: SeriesGroup)
}
