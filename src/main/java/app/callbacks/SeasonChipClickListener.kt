package app.callbacks

import android.view.View
import app.feed.HeaderViewHolder
import com.google.android.material.chip.Chip

/**
 * A season chip of the series header was tapped: the chip becomes the group's checked one and
 * onSeasonSelected receives the season id (DetalhesSeriesActivity loads that season).
 */
class SeasonChipClickListener(
    private val holder: HeaderViewHolder,
    private val chip: Chip,
    private val onSeasonSelected: (Any?) -> Any?,
    private val seasonId: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        holder.seasonChipGroup.check(chip.id)
        onSeasonSelected.invoke(seasonId)
    }
}
