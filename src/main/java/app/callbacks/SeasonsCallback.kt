/*
 * Takes a loaded season list, three nullable strings and a number, and drops the label argument.
 * It posts a SeriesUpdateTask built from the rest, plus seasonRef and selectedSeason, through
 * runOnUiThread, which runs the task at once on the main thread and queues it from any other
 * thread.
 */
package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity
import kotlin.jvm.internal.Ref

class SeasonsCallback(
    private val activity: DetalhesSeriesActivity,
    private val seasonRef: Ref.ObjectRef<*>,
    private val selectedSeason: Int,
) : (List<*>, String?, String?, String?, Double?) -> Unit {
    override fun invoke(
        seasonsList: List<*>,
        label: String?,
        firstValue: String?,
        secondValue: String?,
        numericValue: Double?,
    ) {
        activity.runOnUiThread(
            SeriesUpdateTask(
                activity,
                seasonsList,
                firstValue,
                seasonRef,
                secondValue,
                numericValue,
                selectedSeason,
            )
        )
    }
}
