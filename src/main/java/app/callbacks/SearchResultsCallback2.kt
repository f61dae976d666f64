/*
 * Handles the first page of search results for SearchActivity, or forwards a call to
 * FeedRepository.updatePostWithImage, depending on mode. Modes 0 and 1 do the same work and differ
 * only in the SelectorFunction used to log item ids and in the log label. The constructor
 * arguments are untyped and cast to what each mode needs, so a mismatched pairing fails with a
 * ClassCastException when invoked.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import app.callback.SelectorFunction
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.FeedRepository

class SearchResultsCallback2(
    private val activity: Any?,
    private val queryInput: Any?,
    private val searchButton: Any?,
    private val genreSpinner: Any?,
    private val sortSpinner: Any?,
    private val mode: Int
) : Function2<Any?, Any?, Any?> {
    /**
     * In modes 0 and 1, p1 is the item list and p2 the total page count. In the other mode both
     * are strings used as the last two repository arguments.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (mode) {
            0 -> {
                val searchActivity = activity as SearchActivity
                val queryInput = queryInput as EditText
                val searchButton = searchButton as Button
                val genreSpinner = genreSpinner as Spinner
                val sortSpinner = sortSpinner as Spinner
                val items = p1 as List<ContentItem>
                val total = p2 as Int
                searchActivity.totalPages = total
                // Builds a comma-separated id list only for the debug log.
                val ids = items.map { SelectorFunction(selector = 20).invoke(it) }.joinToString()
                Log.d("SearchActivityLog", "Resultados iniciais XTREAM page=0 count=${items.size}: $ids")

                // displayedItems is cleared and refilled rather than replaced, so the same list
                // instance is what the adapter gets below.
                searchActivity.searchResults = items
                searchActivity.displayedItems.clear()
                searchActivity.displayedItems.addAll(searchActivity.searchResults)
                searchActivity.genresById.clear()
                // Only items with a non-empty genre list get an entry. Items sharing a tmdbId
                // overwrite earlier ones, so the last one wins.
                items.forEach { item ->
                    if (!item.genres.isNullOrEmpty()) {
                        searchActivity.genresById[item.tmdbId] = item.genres!!
                    }
                }
                searchActivity.adapter.setItems(searchActivity.displayedItems)
                (searchActivity.binding.emptyText as TextView).visibility = if (searchActivity.searchResults.isEmpty()) View.VISIBLE else View.GONE
                (searchActivity.binding.progress as ProgressBar).visibility = View.GONE
                // Re-enables the query field, button and both spinners once results are shown, so
                // a new search can start.
                queryInput.isEnabled = true
                searchButton.isEnabled = true
                genreSpinner.isEnabled = true
                sortSpinner.isEnabled = true
                // Page 0 has just been loaded, so the next page to fetch is 1.
                searchActivity.nextPage = 1
            }
            1 -> {
                val searchActivity = activity as SearchActivity
                val queryInput = queryInput as EditText
                val searchButton = searchButton as Button
                val genreSpinner = genreSpinner as Spinner
                val sortSpinner = sortSpinner as Spinner
                val items = p1 as List<ContentItem>
                val total = p2 as Int
                searchActivity.totalPages = total
                // Same as mode 0 except for selector 19 and the NORMAL log label.
                val ids = items.map { SelectorFunction(selector = 19).invoke(it) }.joinToString()
                Log.d("SearchActivityLog", "Resultados iniciais NORMAL page=0 count=${items.size}: $ids")

                searchActivity.searchResults = items
                searchActivity.displayedItems.clear()
                searchActivity.displayedItems.addAll(searchActivity.searchResults)
                searchActivity.genresById.clear()
                items.forEach { item ->
                    if (!item.genres.isNullOrEmpty()) {
                        searchActivity.genresById[item.tmdbId] = item.genres!!
                    }
                }
                searchActivity.adapter.setItems(searchActivity.displayedItems)
                (searchActivity.binding.emptyText as TextView).visibility = if (searchActivity.searchResults.isEmpty()) View.VISIBLE else View.GONE
                (searchActivity.binding.progress as ProgressBar).visibility = View.GONE
                queryInput.isEnabled = true
                searchButton.isEnabled = true
                genreSpinner.isEnabled = true
                sortSpinner.isEnabled = true
                searchActivity.nextPage = 1
            }
            else -> {
                // The five constructor fields become the first five arguments in order, and p1 and
                // p2 the last two. The repository's result is returned instead of Unit.
                return FeedRepository.updatePostWithImage(
                    activity as Function2<Any?, Any?, Any?>,
                    queryInput as LinkedHashMap<*, *>,
                    searchButton as FeedRepository,
                    genreSpinner as String,
                    sortSpinner as String,
                    p1 as String,
                    p2 as String
                )
            }
        }
        return kotlin.Unit
    }
}
