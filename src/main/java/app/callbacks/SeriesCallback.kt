/*
 * A callback with one untyped argument, used by the series screen. Kind 0 treats the argument as a
 * ContentItem and opens the series details screen with it. Any other kind treats it as a list and
 * posts ListUpdateRunnable kind 6 to the UI thread.
 */
package app.callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.model.ContentItem

class SeriesCallback(private val activity: SeriesActivity, private val kind: Int) : (Any?) -> Any {
    override fun invoke(v: Any?): Any {
        return when (kind) {
            0 -> {
                // A wrong argument type throws ClassCastException here; both branches return Unit.
                val item = v as ContentItem
                val intent = Intent(activity, DetalhesSeriesActivity::class.java).apply {
                    // The item travels as an extra, so ContentItem must be Parcelable or
                    // Serializable for this putExtra overload to compile.
                    putExtra("content_item", item)
                    putExtra("content_type", "series")
                }
                activity.startActivity(intent)
                Unit
            }
            else -> {
                val list = v as List<*>
                activity.runOnUiThread(ListUpdateRunnable(6, activity, list))
                Unit
            }
        }
    }
}
