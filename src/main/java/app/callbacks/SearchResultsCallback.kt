/*
 * Applies a page of results, received as an untyped pair, to the target activity according to
 * mode. Modes 0 and 1 read the pair as a result list and a total count for a SearchActivity and
 * store the total. For a non-empty page they append the items to displayList and the adapter,
 * record each item's genres by tmdbId and advance currentPage. Both modes clear isLoadingMore
 * whether or not the page had items. Any other mode reads the pair as a list and a query string
 * for DetalhesSeriesActivity and posts a SwitchRunnable with them and page to the UI thread.
 */
package app.callbacks

import android.util.Log
import app.callback.SelectorFunction
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.model.ContentItem

/**
 * mode 0 = próxima página da busca Xtream em SearchActivity
 * mode 1 = próxima página da busca normal em SearchActivity
 * outro valor = temporadas carregadas em DetalhesSeriesActivity
 */
class SearchResultsCallback(
    val target: androidx.appcompat.app.AppCompatActivity,
    val page: Int,
    val mode: Int,
) : (Any?, Any?) -> Unit {
    override fun invoke(one: Any?, two: Any?): Unit {
        when (mode) {
            0 -> {
                val activity = target as SearchActivity
                @Suppress("UNCHECKED_CAST") val returned = one as List<ContentItem>
                val totalResults = two as Int
                // The total is stored even when the page comes back empty.
                activity.totalResults = totalResults
                val displayed = activity.displayList
                Log.d(
                    "SearchActivityLog",
                    "callXtreamSearch(onMore): page=$page returned=${returned.size} total=$totalResults",
                )
                // An empty page clears the loading flag but leaves currentPage where it is.
                if (returned.isEmpty()) {
                    activity.isLoadingMore = false
                } else {
                    // The preview is used only by the log line below.
                    val idsPreview = returned.map { SelectorFunction(selector = 17).invoke(it) }.joinToString()
                    Log.d("SearchActivityLog", "Resultados pagina XTREAM page=$page count=${returned.size}: $idsPreview")
                    displayed.addAll(returned)
                    // Items with null or empty genres are skipped, so an earlier entry for that
                    // tmdbId is kept.
                    for (item in returned) {
                        val genres = item.genres
                        if (!genres.isNullOrEmpty()) {
                            activity.genresById.put(item.tmdbId, item.genres!!)
                        }
                    }
                    // currentPage goes up by one for each non-empty page, for example from 2 to 3,
                    // however many items arrived.
                    activity.currentPage = activity.currentPage + 1
                    Log.d("SearchActivityLog", "Xtream page append: newCurrentPage=${activity.currentPage} displayedSize=${displayed.size}")
                    // displayList is extended before the adapter receives the same items, and the
                    // loading flag is cleared only after both.
                    activity.adapter.appendItems(returned)
                    activity.isLoadingMore = false
                }
            }
            1 -> {
                val activity = target as SearchActivity
                @Suppress("UNCHECKED_CAST") val returned = one as List<ContentItem>
                val totalResults = two as Int
                activity.totalResults = totalResults
                val displayed = activity.displayList
                Log.d(
                    "SearchActivityLog",
                    "callSearch(onMore): page=$page returned=${returned.size} total=$totalResults",
                )
                if (returned.isEmpty()) {
                    activity.isLoadingMore = false
                } else {
                    val idsPreview = returned.map { SelectorFunction(selector = 18).invoke(it) }.joinToString()
                    Log.d("SearchActivityLog", "Resultados pagina NORMAL page=$page count=${returned.size}: $idsPreview")
                    displayed.addAll(returned)
                    for (item in returned) {
                        val genres = item.genres
                        if (!genres.isNullOrEmpty()) {
                            activity.genresById.put(item.tmdbId, item.genres)
                        }
                    }
                    activity.currentPage = activity.currentPage + 1
                    Log.d("SearchActivityLog", "Normal page append: newCurrentPage=${activity.currentPage} displayedSize=${displayed.size}")
                    activity.adapter.appendItems(returned)
                    activity.isLoadingMore = false
                }
            }
            else -> {
                val activity = target as DetalhesSeriesActivity
                val items = one as List<*>
                val query = two as String
                // Unlike modes 0 and 1, this result is applied through runOnUiThread.
                activity.runOnUiThread(SwitchRunnable(activity, items, query, page))
            }
        }
    }
}
