/*
 * Opens the series or movie details screen for a tapped profile favourite and passes the item
 * along as an extra.
 */
package callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem

/** A favourite on the profile screen was tapped (kind 19): opens its details screen. */
class ActivityCallbacks(val activity: ProfileActivity, val kind: Int) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val item = value as ContentItem
        // Case is ignored, so "TV" counts as a series, and every other type opens the movie
        // screen. content_type is then sent as just "series" or "movie".
        val isSeries = item.type.equals("series", ignoreCase = true) || item.type.equals("tv", ignoreCase = true)
        val intent = Intent(activity, if (isSeries) DetalhesSeriesActivity::class.java else DetalhesFilmeActivity::class.java)
        intent.putExtra("content_item", item)
        intent.putExtra("content_type", if (isSeries) "series" else "movie")
        activity.startActivity(intent)
        return Unit
    }
}
