/*
 * Applies series details that were already fetched to the header of DetalhesSeriesActivity, then
 * starts the availability lookup for the same series. Nothing at all happens if the activity is
 * finishing or destroyed.
 */
package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class SeriesUpdateTask(
    private val activity: DetalhesSeriesActivity,
    private val items: List<*>,
    private val subtitle: String?,
    private val contentRef: Ref.ObjectRef<*>,
    private val year: String?,
    private val rating: Double?,
    private val seriesId: Int
) : Runnable {

    override fun run() {
        if (!activity.isFinishing && !activity.isDestroyed) {
            // Keeps only seasons numbered above 0; e.g. seasons 0, 1 and 2 leave 1 and 2.
            activity.seasons = (items as List<SeasonInfo>).filter { season -> season.seasonNumber > 0 }

            // A null or empty subtitle keeps whatever overview the header already has.
            if (!subtitle.isNullOrEmpty()) {
                activity.headerAdapter.overview = subtitle
                activity.headerAdapter.notifyItemChanged(0)
            }

            activity.headerAdapter.item = contentRef.element as ContentItem
            activity.headerAdapter.notifyItemChanged(0)

            activity.headerAdapter.yearText = year ?: "Ano desconhecido"
            activity.headerAdapter.notifyItemChanged(0)

            // Holds the rating with one decimal in the default locale, e.g. 8.46 becomes "8.5", or
            // "8,5" where commas are decimal separators; a null rating shows "-".
            activity.headerAdapter.runtimeText = rating?.let { String.format("%.1f", it) } ?: "-"
            activity.headerAdapter.notifyItemChanged(0)

            // Built from the filtered seasons, so it depends on the filtering step running first.
            activity.headerAdapter.seasons = activity.seasons.map { season ->
                Pair(season.seasonNumber, season.name)
            }
            activity.headerAdapter.notifyItemChanged(0)

            activity.fetchAllAvailability(
                seriesId,
                SeriesRefreshAction(activity, seriesId, 1)
            )
        }
    }
}
