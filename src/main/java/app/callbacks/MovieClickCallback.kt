/*
 * Serves the movie screen in two roles chosen by mode. Mode 0 treats the value as a clicked
 * ContentItem and opens the details screen with it. Every other mode treats the value as a loaded
 * list and hands it to showMovies.
 */
package app.callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.model.ContentItem

/**
 * Callback do Adapter de filmes em [FilmesActivity] (lambda).
 */
class MovieClickCallback(
    val activity: FilmesActivity,
    val mode: Int,
) : (Any?) -> Unit {
    override fun invoke(arg0: Any?) {
        when (mode) {
            0 -> {
                val item = arg0 as ContentItem
                Intent(activity, DetalhesFilmeActivity::class.java).apply {
                    // Intent extras need a Serializable or Parcelable value, so this overload only
                    // compiles if ContentItem is one of them.
                    putExtra("content_item", item)
                    putExtra("content_type", "movie")
                    activity.startActivity(this)
                }
            }
            else -> {
                val items = arg0 as List<ContentItem>
                // runOnUiThread posts the display step to the main thread, or runs it at once if
                // the caller is already on it.
                activity.runOnUiThread { activity.showMovies(items) }
            }
        }
    }
}
