/*
 * Searches a catalogue held in memory and shows the ranked results a page at a time for Android
 * TV. onCreate binds the views, fills the category spinner from the TmdbApi movie and TV genre
 * lists, and loads the whole catalogue from ContentsRepository into allItems and the itemGenres
 * map. performSearch normalizes the query and scores every title and alias on a worker thread. It
 * then filters by score and token coverage, then by type and genre, and sorts by score. Back on
 * the UI thread it resets the paging state (filteredItems, displayedItems, currentPage), which
 * loadMoreItems and the scroll listener share. The companion functions take the activity as a
 * parameter and run the same steps.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import app.genres.TmdbApi
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.feed.ContentAdapter
import java.text.Normalizer
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Tela de busca para Android TV
 */
class TvSearchActivity : BaseActivity() {

    private lateinit var editSearch: EditText
    private lateinit var btnSearch: View
    private lateinit var spinnerType: Spinner
    private lateinit var spinnerCategory: Spinner
    private lateinit var recycler: RecyclerView
    private lateinit var progress: View

    private lateinit var adapter: ContentAdapter
    /**
     * Empty until ContentsRepository returns a non-null list, so a search run before that finds
     * nothing; it is read from the search worker thread.
     */
    private var allItems: List<ContentItem> = emptyList()
    /**
     * Ranked results of the last search, which loadMoreItems pages through.
     */
    private var filteredItems: List<ContentItem> = emptyList()
    /**
     * The visible prefix of filteredItems, grown by pageSize per page; this same mutable list is
     * handed to the adapter each time.
     */
    private val displayedItems = mutableListOf<ContentItem>()
    /**
     * Count of pages already appended; the next page starts at currentPage * pageSize.
     */
    private var currentPage = 0
    private val pageSize = 20
    
    // Mapa para resolver gêneros de itens que não os possuem
    private val itemGenres = mutableMapOf<Int, List<String>>()

    /**
     * Both strings are expected to be normalized already. For example, title "o senhor dos aneis"
     * with query "senhor" gets 120 (phrase), 110 (spaceless phrase) and 40 (exact token), so 270.
     * A blank query scores 0, which the filter in performSearch rejects.
     */
    private fun computeMatchScore(title: String, query: String): Int {
        if (query.isBlank()) return 0
        val tNoSpace = title.replace(" ", "")
        val qNoSpace = query.replace(" ", "")
        val tTokens = title.split(' ').filter { it.isNotBlank() }
        val qTokens = query.split(' ').filter { it.isNotBlank() }

        var score = 0
        if (title.contains(query)) score += 120
        // Catches spacing differences: title "spider man" and query "spiderman" fail the check
        // above but match here as "spiderman", worth 110.
        if (tNoSpace.contains(qNoSpace)) score += 110

        // Each query token adds only its best match against any title token, so the token part is
        // at most 40 per query token.
        for (qt in qTokens) {
            var tokenScore = 0
            for (tt in tTokens) {
                if (tt == qt) {
                    tokenScore = max(tokenScore, 40)
                    // 40 is the highest token score, so the remaining title tokens need not be
                    // checked.
                    break
                }
                if (tt.startsWith(qt)) {
                    tokenScore = max(tokenScore, 30)
                } else if (tt.contains(qt)) {
                    tokenScore = max(tokenScore, 25)
                }
                // Typo tolerance only for query tokens of six or more characters. With k = 1,
                // tokens whose lengths differ by more than one return 2 early and get nothing.
                if (qt.length >= 6) {
                    val d = levenshtein(tt, qt, 1)
                    if (d <= 1) {
                        tokenScore = max(tokenScore, 5)
                    }
                }
            }
            score += tokenScore
        }

        return score
    }

    /**
     * True only when every query token is within tokenThreshold(length) edits of some title token;
     * a blank query matches anything.
     */
    private fun fuzzyTokensMatch(titleNorm: String, queryNorm: String): Boolean {
        if (queryNorm.isBlank()) return true
        val tTokens = titleNorm.split(' ').filter { it.isNotBlank() }
        val qTokens = queryNorm.split(' ').filter { it.isNotBlank() }
        if (qTokens.isEmpty()) return true

        for (qt in qTokens) {
            val maxDist = tokenThreshold(qt.length)
            var ok = false
            for (tt in tTokens) {
                val d = levenshtein(tt, qt, maxDist)
                if (d <= maxDist) {
                    ok = true
                    break
                }
            }
            if (!ok) return false
        }
        return true
    }

    /**
     * Two-row dynamic programming edit distance, where dp holds the previous row and next the
     * current one. k is used only for the early exit on length difference, which returns k + 1.
     * Otherwise the full distance is returned, even when it exceeds k. An empty string returns the
     * other string's length whatever k is.
     */
    private fun levenshtein(a: String, b: String, k: Int): Int {
        if (a == b) return 0
        if (a.isEmpty()) return b.length
        if (b.isEmpty()) return a.length
        if (abs(a.length - b.length) > k) return k + 1
        val m = a.length
        val n = b.length
        // First row: turning an empty prefix of a into the first j characters of b costs j
        // insertions.
        val dp = IntArray(n + 1) { it }
        val next = IntArray(n + 1)
        for (i in 1..m) {
            next[0] = i
            val ca = a[i - 1]
            var minInRow = next[0]
            for (j in 1..n) {
                val cost = if (ca == b[j - 1]) 0 else 1
                val del = dp[j] + 1
                val ins = next[j - 1] + 1
                val sub = dp[j - 1] + cost
                val v = min(min(del, ins), sub)
                next[j] = v
                if (v < minInRow) minInRow = v
            }
            // Copy the finished row into dp so the next row builds on it.
            for (jj in 0..n) dp[jj] = next[jj]
        }
        return dp[n]
    }

    /**
     * With 45 results and pageSize 20, successive calls add items 0–19, 20–39 and 40–44. A fourth
     * call starts at 60, which is at least 45, and returns without change. reset only clears the
     * state; the first page is still added in the same call.
     */
    private fun loadMoreItems(reset: Boolean = false) {
        if (reset) {
            currentPage = 0
            displayedItems.clear()
        }
        
        val startIndex = currentPage * pageSize
        val endIndex = minOf(startIndex + pageSize, filteredItems.size)
        
        // Guards subList and also covers an empty filteredItems.
        if (startIndex >= filteredItems.size) return
        
        val itemsToAdd = filteredItems.subList(startIndex, endIndex)
        displayedItems.addAll(itemsToAdd)
        adapter.setItems(displayedItems)
        currentPage++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_search)

        editSearch = findViewById(R.id.tv_edit_search)
        btnSearch = findViewById(R.id.tv_btn_search)
        spinnerType = findViewById(R.id.tv_spinner_type)
        spinnerCategory = findViewById(R.id.tv_spinner_category)
        recycler = findViewById(R.id.tv_recycler_results)
        progress = findViewById(R.id.tv_progress_loading)

        adapter = ContentAdapter(itemGenres) { item ->
            openDetails(item)
        }
        
        // Configurar RecyclerView
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        
        // Adicionar scroll listener para pagination infinita
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll. When the last visible row is within five of the item count, it
            // asks for the next page; calls past the end change nothing because loadMoreItems
            // returns early.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val itemCount = layoutManager.itemCount
                
                // Carregar mais items quando estiver próximo do fim
                if (layoutManager.findLastVisibleItemPosition() >= itemCount - 5) {
                    loadMoreItems(reset = false)
                }
            }
        })

        // Configurar Spinner de tipo para TV
        val typeOptions = listOf("Ambos", "Filme", "Série")
        // These labels are matched literally in performSearch's type filter, so renaming one means
        // changing that when as well.
        val typeAdapter = ArrayAdapter(this, R.layout.spinner_item, typeOptions)
        typeAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinnerType.adapter = typeAdapter

        // Carregar gêneros
        TmdbApi.fetchMovieGenres { movieGenres ->
            TmdbApi.fetchTvGenres { tvGenres ->
                val merged = (movieGenres.values + tvGenres.values).distinct().sorted()
                runOnUiThread { populateCategorySpinner(merged) }
            }
        }

        btnSearch.setOnClickListener { performSearch() }
        // Any editor action, not only a specific IME action, starts a search; returning true
        // consumes it.
        editSearch.setOnEditorActionListener { v, actionId, event ->
            performSearch()
            true
        }

        // Focus inicial para TV
        editSearch.setFocusableInTouchMode(true)
        editSearch.requestFocus()
        // Focus is requested again after the view is laid out, in addition to the request just
        // above.
        editSearch.post { editSearch.requestFocus() }

        // Carregar todos os itens da API
        ContentsRepository.getContents(this) { list ->
            if (list != null) {
                allItems = list
                // Mapear gêneros dos itens da API
                itemGenres.clear()
                for (it in list) {
                    val g = it.genres
                    if (g != null && !g.isEmpty()) {
                        // Keyed by tmdbId, so when two items share an id the later one's genres
                        // win.
                        itemGenres[it.tmdbId] = g
                    }
                }
                // Atualizar o adapter com os gêneros imediatamente
                runOnUiThread { adapter.setItems(displayedItems) }
            }
        }
    }

    private fun populateCategorySpinner(categories: List<String>) {
        // "Todas" sits first and is the value performSearch treats as no genre filter.
        val catAdapter = ArrayAdapter(
                this, R.layout.spinner_item, listOf("Todas") + categories)
        catAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        spinnerCategory.adapter = catAdapter
    }

    private fun openDetails(item: ContentItem) {
        val type = item.type.lowercase()
        // An empty type or "series" opens the series screen; any other type opens the movie
        // screen. This matches how the type filter in performSearch maps "Série".
        val isSeries = type == "" || type == "series"
        val className = if (isSeries) "com.jalritra.plus.tv.TvSeriesDetailsActivity" else "com.jalritra.plus.tv.TvMovieDetailsActivity"
        val intent = Intent(this, Class.forName(className)).apply {
            // The item travels as an extra, so ContentItem must be Parcelable or Serializable for
            // putExtra to accept it.
            putExtra("content_item", item)
            putExtra("content_type", if (isSeries) "series" else "movie")
        }
        startActivity(intent)
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the marks are then
     * removed. Punctuation becomes spaces, whitespace is collapsed, and the text is lowercased and
     * trimmed. For example, "Pokémon: O Filme" becomes "pokemon o filme". Null or blank input
     * gives "".
     */
    private fun normalizeText(s: String?): String {
        if (s == null || s.isBlank()) return ""
        val n = Normalizer.normalize(s, Normalizer.Form.NFD)
        val noDiacritics = Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(n).replaceAll("")
        val punctuationRemoved = Pattern.compile("[\\p{Punct}]").matcher(noDiacritics).replaceAll(" ")
        val replaced = Pattern.compile("\\s+").matcher(punctuationRemoved).replaceAll(" ")
        val result = replaced.lowercase().trim()
        val cleaned = Pattern.compile("\\s+").matcher(result).replaceAll(" ")
        return cleaned
    }

    private fun normalizeGenre(g: String): String {
        return normalizeText(g)
    }

    /**
     * Returns (covered, prefixCovered, query token count). An exact or prefix hit counts for both,
     * while a substring hit counts only as covered and only for query tokens of four or more
     * characters. Title "harry potter" with query "har pott x" gives (2, 2, 3).
     */
    private fun tokenCoverage(titleNorm: String, queryNorm: String): Triple<Int, Int, Int> {
        val tTokens = titleNorm.split(' ').filter { it.isNotBlank() }
        val qTokens = queryNorm.split(' ').filter { it.isNotBlank() }
        var covered = 0
        var prefixCovered = 0
        val qLen = qTokens.size
        for (qt in qTokens) {
            var ok = false
            var okPref = false
            for (tt in tTokens) {
                if (tt == qt) {
                    ok = true
                    okPref = true
                    break
                }
                if (tt.startsWith(qt)) {
                    ok = true
                    okPref = true
                } else if (qt.length >= 4 && tt.contains(qt)) {
                    ok = true
                }
            }
            if (ok) covered++
            if (okPref) prefixCovered++
        }
        return Triple(covered, prefixCovered, qLen)
    }

    /**
     * Allowed edit distance by token length: 1–2 → 0, 3–4 → 1, 5–7 → 2, 8 and longer → 3.
     */
    private fun tokenThreshold(len: Int): Int {
        return when {
            len <= 2 -> 0
            len <= 4 -> 1
            len <= 7 -> 2
            else -> 3
        }
    }

    private fun performSearch() {
        // The query is normalized the same way as each candidate title, so accents, case and
        // punctuation do not affect matching.
        val query = normalizeText(editSearch.getText()?.toString())
        val selectedType = spinnerType.getSelectedItem()?.toString() ?: ""
        val selectedCat = spinnerCategory.getSelectedItem()?.toString() ?: "Todas"

        Log.d("TvSearch", "query='$query' type='$selectedType$selectedCat'")

        // Mostrar progresso
        progress.visibility = View.VISIBLE
        // The controls stay disabled until the worker thread posts its results, so a second search
        // cannot start meanwhile.
        btnSearch.isEnabled = false
        spinnerType.isEnabled = false
        spinnerCategory.isEnabled = false
        editSearch.isEnabled = false

        // Busca local com ranking por similaridade
        Thread {
            // Each entry: item, best score, covered tokens, prefix-covered tokens, query token count
            val scored = allItems.map { item ->
                val candidates = listOf(item.title) + (item.aliases ?: emptyList())
                var bestScore = 0
                // Coverage is recomputed only when a candidate raises the best score; an item
                // whose candidates all score 0 keeps (0, 0, 0) and is dropped below.
                var bestCoverage = Triple(0, 0, 0)
                for (candidate in candidates) {
                    val candidateNorm = normalizeText(candidate)
                    val score = computeMatchScore(candidateNorm, query)
                    if (score > bestScore) {
                        bestCoverage = tokenCoverage(candidateNorm, query)
                        bestScore = score
                    }
                }
                listOf(item, bestScore, bestCoverage.first, bestCoverage.second, bestCoverage.third)
            }

            val matched = scored.filter { entry ->
                val score = entry[1] as Int
                val covered = entry[2] as Int
                val prefixCovered = entry[3] as Int
                val total = entry[4] as Int
                val queryLength = query.length
                // Take query "senhor aneis" (2 tokens) and title "o senhor dos aneis". Neither
                // phrase check matches, so the score is 40 + 40 = 80 with covered 2 and prefix 2.
                // That passes the last rule, since it has a prefix, full coverage and a score of
                // at least 70.
                if (score <= 0) return@filter false
                val strongMatch = score >= 110
                val hasPrefix = prefixCovered >= 1
                val enoughCoverage = when {
                    total == 0 -> true
                    total <= 2 -> covered == total
                    else -> covered * 100 / total >= 70
                }
                // A score of 110 or more means a phrase match and is accepted alone. Queries
                // shorter than three characters need only one prefix hit.
                strongMatch || (queryLength < 3 && hasPrefix) || (hasPrefix && enoughCoverage && score >= 70)
            }

            val typeFiltered = matched.filter { entry ->
                val item = entry[0] as ContentItem
                // "Série" maps to "", and item type "series" is also mapped to "", so empty-type
                // and "series" items both count as series. "Ambos" maps to null and applies no
                // type filter.
                val wantedType = when (selectedType) {
                    "Filme" -> "movie"
                    "Série" -> ""
                    else -> null
                }
                val itemType = if (item.type.lowercase() == "series") "" else item.type.lowercase()
                wantedType == null || itemType == wantedType
            }

            val genreFiltered = typeFiltered.filter { entry ->
                val item = entry[0] as ContentItem
                // Uses the item's own genres, then the map built at load time, then none. Both
                // sides are normalized so case and accents are ignored.
                val genres = item.genres ?: itemGenres[item.tmdbId] ?: emptyList()
                val wantedGenre = normalizeGenre(selectedCat)
                selectedCat == "Todas" || genres.any { normalizeGenre(it) == wantedGenre }
            }

            // sortedByDescending is stable, so items with equal scores keep catalogue order.
            val results = genreFiltered.sortedByDescending { it[1] as Int }.map { it[0] as ContentItem }

            runOnUiThread {
                currentPage = 0
                displayedItems.clear()
                filteredItems = results
                // Needed because loadMoreItems returns before setItems when there are no results,
                // which would leave the previous results on screen.
                if (results.isEmpty()) {
                    adapter.setItems(emptyList())
                } else {
                    loadMoreItems(true)
                }
                progress.visibility = View.GONE
                btnSearch.isEnabled = true
                spinnerType.isEnabled = true
                spinnerCategory.isEnabled = true
                editSearch.isEnabled = true
            }
        }.start()
    }

    /**
     * Each function takes the activity explicitly and repeats an instance step, returning Unit as
     * Any where a value is expected.
     */
    companion object {
        // Static entry points of the merged lambda classes (TvSearchTask, TvSearchResultHandler,
        // TvEditorActionListener, TvClickHandler, MultiTaskRunnable, TvMultiHandler).

        @JvmStatic
        fun refreshAdapter(activity: TvSearchActivity) = activity.adapter.setItems(activity.displayedItems)

        @JvmStatic
        fun focusSearchField(activity: TvSearchActivity) {
            activity.editSearch.requestFocus()
        }

        /**
         * The clicked view is ignored.
         */
        @JvmStatic
        fun onSearchClicked(activity: TvSearchActivity, view: View) = activity.performSearch()

        @JvmStatic
        fun onEditorAction(activity: TvSearchActivity, view: android.widget.TextView, actionId: Int, event: android.view.KeyEvent?): Boolean {
            activity.performSearch()
            return true
        }

        @JvmStatic
        fun openDetails(activity: TvSearchActivity, item: ContentItem): Any {
            activity.openDetails(item)
            return Unit
        }

        @JvmStatic
        fun populateCategorySpinner(activity: TvSearchActivity, categories: List<String>) = activity.populateCategorySpinner(categories)

        /**
         * Chains the TV genre request after the movie genres, as onCreate does.
         */
        @JvmStatic
        fun onMovieGenresLoaded(activity: TvSearchActivity, movieGenres: Map<*, *>): Any {
            TmdbApi.fetchTvGenres { tvGenres -> combineGenres(movieGenres, activity, tvGenres) }
            return Unit
        }

        @JvmStatic
        fun combineGenres(movieGenres: Map<*, *>, activity: TvSearchActivity, tvGenres: Map<*, *>): Any {
            // Non-String values are dropped before deduplication and sorting.
            val merged = (movieGenres.values + tvGenres.values).mapNotNull { it as? String }.distinct().sorted()
            activity.runOnUiThread(MultiTaskRunnable(6, merged, activity))
            return Unit
        }

        /** The whole catalogue for local search, with each item's genres by tmdbId. */
        @JvmStatic
        fun onAllItemsLoaded(activity: TvSearchActivity, list: List<ContentItem>?): Any {
            // A null list leaves the current catalogue and genre map untouched.
            if (list != null) {
                activity.allItems = list
                activity.itemGenres.clear()
                for (it in list) {
                    val g = it.genres
                    if (g != null && g.isNotEmpty()) activity.itemGenres[it.tmdbId] = g
                }
                activity.runOnUiThread(TvSearchTask(activity, 0))
            }
            return Unit
        }

        /**
         * Same reset as the UI block of performSearch but without re-enabling the controls; it
         * touches the adapter, so it belongs on the UI thread.
         */
        @JvmStatic
        fun applySearchResults(activity: TvSearchActivity, results: ArrayList<ContentItem>) {
            activity.currentPage = 0
            activity.displayedItems.clear()
            activity.filteredItems = results
            if (results.isEmpty()) activity.adapter.setItems(emptyList()) else activity.loadMoreItems(true)
        }
    }
}
