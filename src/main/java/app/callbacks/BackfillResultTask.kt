package app.callbacks

import com.jalritra.plus.ProfilePhotoBackfillActivity
import org.json.JSONArray

/**
 * UI end of one backfill page (kind 3, the only one used): hands the processed count, the
 * per-user results and the next cursor (null when there are no more pages) to the screen.
 */
class BackfillResultTask(
    private val activity: ProfilePhotoBackfillActivity,
    private val processed: Int,
    private val results: JSONArray?,
    private val nextStartAfter: String?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        activity.showBackfillResult(processed, results, nextStartAfter)
    }
}
