package app.callbacks

import com.jalritra.plus.SearchActivity

/**
 * The catalogue for the search screen is loaded (kind 0, UI thread): the genre filter is filled
 * with the genres found in it, sorted.
 */
class SearchSetupTask(val activity: SearchActivity, val kind: Int) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        val genres = activity.genresById.values.flatten().filter { it.isNotBlank() }.distinct().sorted()
        activity.setGenres(genres)
    }
}
