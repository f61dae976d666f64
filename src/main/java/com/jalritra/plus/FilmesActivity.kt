package com.jalritra.plus

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import app.callbacks.DispatchingInvoker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.CallbackDispatcher
import app.callbacks.ButtonFocusListener
import app.callbacks.FilmesCallbacks
import app.callbacks.GridColumnLayoutListener
import app.callbacks.GridLayoutListener
import app.callbacks.MovieClickCallback
import app.callbacks.SpanSizeLookup
import app.callbacks.SuccessDispatcher2
import app.chips.SortComparator
import app.dispatch.DispatchRunnable
import app.dispatch.TaskRunnable
import app.feed.ListMarkers
import app.feed.MediaListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityFilmesBinding
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodRepository
import androidx.appcompat.app.AppCompatActivity

/**
 * Films list: genre, year and sort chips over the catalogue, a grid whose span follows the width,
 * and pages of [MediaListAdapter.pageSize] items with a load-more row.
 */
class FilmesActivity : AppCompatActivity() {

    lateinit var binding: ActivityFilmesBinding
    lateinit var adapter: MediaListAdapter
    lateinit var layoutManager: GridLayoutManager

    // Whole catalogue of films (sorted newest first by the loader) and the filtered view of it
    var allItems: List<ContentItem> = emptyList()
    var filteredItems: List<ContentItem> = emptyList()
    val items = ArrayList<Any>()

    // Filters: chip tags ("Todos", genre name, "year:N" / "range:hi-lo", sort key)
    var filterGenre: String = "Todos"
    var filterYear: String = "Todos"
    var filterSort: String = "ADDED_DESC"

    // Names the chip builder reads; they are the same state as the filter fields.
    var selectedGenre: String
        get() = filterGenre
        set(value) { filterGenre = value }
    var selectedYear: String
        get() = filterYear
        set(value) { filterYear = value }
    var sortOrder: String
        get() = filterSort
        set(value) { filterSort = value }

    var spanCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilmesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adapter = MediaListAdapter(items, MovieClickCallback(this, 0), DispatchingInvoker(this, 9))
        val metrics: DisplayMetrics = resources.displayMetrics
        layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.spanSizeLookup = SpanSizeLookup(this, layoutManager, 0)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(GridLayoutListener(0, metrics, layoutManager, this))
        binding.recyclerView.addOnLayoutChangeListener(GridColumnLayoutListener(0, metrics, layoutManager, this))

        binding.swipeRefresh.setOnRefreshListener { loadContent(true) }
        binding.btnFilters.setOnClickListener { toggleFilters() }
        binding.filtersOverlay.setOnClickListener { toggleFilters() }
        binding.btnSearch.setOnClickListener {
            startActivity(android.content.Intent(this, SearchActivity::class.java))
        }

        binding.bottomNavigation.selectedItemId = R.id.nav_filmes
        binding.bottomNavigation.setOnItemSelectedListener(FilmesCallbacks(this, 0))

        // Banner and native ads only for users who are not premium; the premium flag is read from
        // the user's document.
        binding.adView.visibility = View.GONE
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(CallbackDispatcher(15, binding.adView, this), 17))
                .addOnFailureListener(ButtonFocusListener(5, binding.adView, this))
        }

        loadContent(true)
    }

    fun toggleFilters() {
        val show = binding.filtersPanel.visibility != View.VISIBLE
        binding.filtersPanel.visibility = if (show) View.VISIBLE else View.GONE
        binding.filtersOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * reset = true reads the catalogue again (the list then goes through [showMovies]);
     * reset = false appends the next page of the filtered list (the load-more row).
     */
    fun loadContent(reset: Boolean) {
        if (reset) {
            setLoading(true)
            val onLoaded = MovieClickCallback(this, 1)
            // A failed read (null) shows an empty list instead of the old one.
            VodRepository.getByType(this, "movie") { list -> onLoaded.invoke(list ?: emptyList<ContentItem>()) }
            return
        }
        val start = adapter.currentPage * adapter.pageSize
        if (start >= filteredItems.size) {
            adapter.loading = false
            return
        }
        val end = minOf(start + adapter.pageSize, filteredItems.size)
        val from = items.size
        for (item in filteredItems.subList(start, end)) {
            items.add(item)
            // Users who are not premium get an ad slot after every adInterval titles.
            val shown = items.count { it is ContentItem }
            if (adapter.showAds && adapter.adInterval > 0 && shown % adapter.adInterval == 0) items.add(ListMarkers.movieAdSlot)
        }
        adapter.currentPage = adapter.currentPage + 1
        adapter.loading = false
        adapter.lastPosition = items.size
        adapter.notifyItemRangeInserted(from, items.size - from)
        adapter.notifyItemChanged(items.size)
    }

    /** The catalogue arrived: chips are rebuilt and the filters applied (on the UI thread). */
    fun showMovies(movies: List<ContentItem>) {
        if (isFinishing) return
        TaskRunnable(11, this, movies).run()
        setLoading(false)
    }

    fun applyFilters(resetPage: Boolean = false) {
        val genre = filterGenre
        val year = filterYear
        var list = allItems.filter { item ->
            (genre == "Todos" || (item.genres?.contains(genre) ?: false)) && matchesYear(item, year)
        }
        val comparator = when (filterSort) {
            "ADDED_ASC" -> SortComparator(this, 13)
            "YEAR_DESC" -> SortComparator(this, 12)
            "YEAR_ASC" -> SortComparator(this, 11)
            else -> SortComparator(this, 14)
        }
        list = list.sortedWith(comparator)
        filteredItems = list
        if (resetPage || items.isEmpty()) {
            items.clear()
            adapter.currentPage = 0
            adapter.notifyDataSetChanged()
            loadContent(false)
        }
        binding.emptyText.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        setLoading(false)
    }

    fun matchesYear(item: ContentItem, tag: String): Boolean {
        if (tag == "Todos") return true
        val year = parseYear(item.Ano) ?: return false
        if (tag.startsWith("year:")) return tag.removePrefix("year:").toIntOrNull() == year
        if (tag.startsWith("range:")) {
            val parts = tag.removePrefix("range:").split("-")
            val hi = parts.getOrNull(0)?.toIntOrNull() ?: return false
            val lo = parts.getOrNull(1)?.toIntOrNull() ?: return false
            return year in lo..hi
        }
        return true
    }

    fun setLoading(loading: Boolean) {
        binding.progressBar.visibility = if (loading && items.isEmpty()) View.VISIBLE else View.GONE
        if (!loading) DispatchRunnable(target = this, taskId = 12).run()
    }

    override fun onResume() {
        super.onResume()
        binding.bottomNavigation.menu.findItem(R.id.nav_filmes)?.isChecked = true
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /** First four-digit year in the text ("2019-05-30", "2019"), or null. */
        @JvmStatic
        fun parseYear(text: String?): Int? {
            if (text.isNullOrBlank()) return null
            val match = Regex("(\\d{4})").find(text) ?: return null
            return match.groupValues[1].toIntOrNull()
        }

        /** Stores the new span and spaces the cells for it. */
        @JvmStatic
        fun applySpanCount(activity: FilmesActivity, metrics: DisplayMetrics, span: Int) {
            activity.spanCount = span
            val tablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val gap = ((if (tablet) 16f else 10f) * metrics.density / 2f).toInt()
            val rv: RecyclerView = activity.binding.recyclerView
            rv.setPadding(gap, rv.paddingTop, gap, rv.paddingBottom)
            activity.adapter.notifyDataSetChanged()
        }

        /** Span from the list width: phones 110 dp cells (2..6), tablets 140 dp cells (3..8). */
        @JvmStatic
        fun updateSpanCount(metrics: DisplayMetrics, activity: FilmesActivity, layoutManager: GridLayoutManager, availableWidth: Int) {
            val tablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val cell = if (tablet) 140f else 110f
            val gap = if (tablet) 16f else 10f
            val widthDp = availableWidth / metrics.density
            val span = Math.floor(((widthDp + gap) / (cell + gap)).toDouble()).toInt()
                .coerceIn(if (tablet) 3 else 2, if (tablet) 8 else 6)
            if (span != layoutManager.spanCount) {
                layoutManager.spanCount = span
                applySpanCount(activity, metrics, span)
            }
        }
    }
}
