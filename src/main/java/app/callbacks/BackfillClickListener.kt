/*
 * Routes a click to the backfill activity: mode 0 runs the next page as is, and any other mode
 * first copies the stored cursor into the start-after field.
 */
package app.callbacks

import android.view.View
import com.jalritra.plus.ProfilePhotoBackfillActivity

class BackfillClickListener(
    private val activity: ProfilePhotoBackfillActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                activity.runBackfillPage()
            }
            else -> {
                activity.inputStartAfter.setText(activity.nextCursor ?: "")
                activity.runBackfillPage()
            }
        }
    }
}
