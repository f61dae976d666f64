package app.callbacks

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.SeriesActivity

/**
 * Chip groups of the series screen: kind 0 sets the year filter, 1 the sort order and any other
 * kind the genre. The first checked chip's tag is the new value; filters are re-applied from the
 * first page only when it changed.
 */
class SeriesFilterListener(
    private val activity: SeriesActivity,
    private val kind: Int
) : ChipGroup.OnCheckedStateChangeListener {

    override fun onCheckedChanged(group: ChipGroup, checkedIds: MutableList<Int>) {
        val selId = if (checkedIds.isNotEmpty()) checkedIds[0] else -1
        val chip = if (selId != -1) group.findViewById<Chip>(selId) else null
        when (kind) {
            0 -> {
                val newYear = chip?.tag?.toString() ?: "Todos"
                if (newYear != activity.selectedYear) {
                    activity.selectedYear = newYear
                    activity.applyFilters(true)
                }
            }
            1 -> {
                val newSort = chip?.tag?.toString() ?: activity.selectedSort
                if (newSort != activity.selectedSort) {
                    activity.selectedSort = newSort
                    activity.applyFilters(true)
                }
            }
            else -> {
                val newGenre = chip?.tag?.toString() ?: "Todos"
                if (newGenre != activity.selectedGenre) {
                    activity.selectedGenre = newGenre
                    activity.applyFilters(true)
                }
            }
        }
    }
}
