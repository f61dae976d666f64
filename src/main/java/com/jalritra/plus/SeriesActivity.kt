package com.jalritra.plus

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import app.callbacks.DispatchingInvoker
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.CallbackDispatcher
import app.callbacks.ButtonFocusListener
import app.callbacks.BackgroundTask2
import app.callbacks.GridColumnLayoutListener
import app.callbacks.GridLayoutListener
import app.callbacks.SeriesCallback
import app.callbacks.SpanSizeLookup
import app.callbacks.SuccessDispatcher2
import app.callbacks.ItemComparator
import app.dispatch.DispatchRunnable
import app.feed.ListMarkers
import app.feed.MediaListAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivitySeriesBinding
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodRepository
import androidx.appcompat.app.AppCompatActivity

/**
 * Series list: genre, year and sort chips over the catalogue, a grid whose span follows the width,
 * and pages of [MediaListAdapter.pageSize] items with a load-more row.
 */
class SeriesActivity : AppCompatActivity() {

    lateinit var binding: ActivitySeriesBinding
    lateinit var adapter: MediaListAdapter
    lateinit var layoutManager: GridLayoutManager

    // Whole catalogue of series (sorted newest first by the loader) and the filtered view of it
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
    var selectedSort: String
        get() = filterSort
        set(value) { filterSort = value }

    var spanCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriesBinding.inflate(layoutInflater)
        setContentView(binding.root)

        adapter = MediaListAdapter(items, SeriesCallback(this, 0), DispatchingInvoker(this, 14))
        val metrics: DisplayMetrics = resources.displayMetrics
        layoutManager = GridLayoutManager(this, spanCount)
        layoutManager.spanSizeLookup = SpanSizeLookup(this, layoutManager, 1)
        binding.recyclerView.layoutManager = layoutManager
        binding.recyclerView.adapter = adapter
        binding.recyclerView.viewTreeObserver.addOnGlobalLayoutListener(GridLayoutListener(1, metrics, layoutManager, this))
        binding.recyclerView.addOnLayoutChangeListener(GridColumnLayoutListener(2, metrics, layoutManager, this))

        binding.swipeRefresh.setOnRefreshListener { loadContent(true) }
        binding.btnFilters.setOnClickListener { toggleFilters() }
        binding.filtersOverlay.setOnClickListener { toggleFilters() }
        binding.btnSearch.setOnClickListener {
            startActivity(android.content.Intent(this, SearchActivity::class.java))
        }

        binding.bottomNavigation.selectedItemId = R.id.nav_series
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val target = when (item.itemId) {
                R.id.nav_inicio -> InicioActivity::class.java
                R.id.nav_filmes -> FilmesActivity::class.java
                R.id.nav_canais -> CanaisActivity::class.java
                R.id.nav_feed -> FeedActivity::class.java
                else -> null
            }
            if (target != null) {
                startActivity(android.content.Intent(this, target))
                overridePendingTransition(0, 0)
            }
            item.itemId == R.id.nav_series || target != null
        }

        // Banner and native ads only for users who are not premium; the premium flag is read from
        // the user's document.
        binding.adView.visibility = View.GONE
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(CallbackDispatcher(24, binding.adView, this), 18))
                .addOnFailureListener(ButtonFocusListener(12, binding.adView, this))
        }

        loadContent(true)
    }

    fun toggleFilters() {
        val show = binding.filtersPanel.visibility != View.VISIBLE
        binding.filtersPanel.visibility = if (show) View.VISIBLE else View.GONE
        binding.filtersOverlay.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * reset = true reads the catalogue again (the list then goes through [showSeries]);
     * reset = false appends the next page of the filtered list (the load-more row).
     */
    fun loadContent(reset: Boolean) {
        if (reset) {
            setLoading(true)
            val onLoaded = SeriesCallback(this, 1)
            // A failed read (null) shows an empty list instead of the old one; "series" and "tv"
            // are both series, as on the home.
            VodRepository.getContents(this) { all ->
                VodRepository.filterByType("series", { list -> onLoaded.invoke(list ?: emptyList<ContentItem>()) }, all)
            }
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
            if (adapter.showAds && adapter.adInterval > 0 && shown % adapter.adInterval == 0) items.add(ListMarkers.seriesAdSlot)
        }
        adapter.currentPage = adapter.currentPage + 1
        adapter.loading = false
        adapter.lastPosition = items.size
        adapter.notifyItemRangeInserted(from, items.size - from)
        adapter.notifyItemChanged(items.size)
    }

    /** The catalogue arrived: chips are rebuilt and the filters applied (on the UI thread). */
    fun showSeries(series: List<ContentItem>) {
        if (isFinishing) return
        BackgroundTask2(6, this, series).run()
        setLoading(false)
    }

    fun applyFilters(resetPage: Boolean = false) {
        val genre = filterGenre
        val year = filterYear
        var list = allItems.filter { item ->
            (genre == "Todos" || (item.genres?.any { normalizeGenre(it) == genre } ?: false)) && matchesYear(item, year)
        }
        val comparator = when (filterSort) {
            "ADDED_ASC" -> ItemComparator(this, 21)
            "YEAR_DESC" -> ItemComparator(this, 20)
            "YEAR_ASC" -> ItemComparator(this, 19)
            else -> ItemComparator(this, 22)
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
        if (!loading) DispatchRunnable(target = this, taskId = 16).run()
    }

    override fun onResume() {
        super.onResume()
        binding.bottomNavigation.menu.findItem(R.id.nav_series)?.isChecked = true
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

        /** Genre as shown on the chips: trimmed, single spaces, first letter upper case. */
        @JvmStatic
        fun normalizeGenre(genre: String): String {
            val clean = genre.trim().replace(Regex("\\s+"), " ")
            return clean.replaceFirstChar { if (it.isLowerCase()) it.titlecase() else it.toString() }
        }

        /** Stores the new span and spaces the cells for it. */
        @JvmStatic
        fun applySpanCount(activity: SeriesActivity, metrics: DisplayMetrics, span: Int) {
            activity.spanCount = span
            val tablet = activity.resources.configuration.smallestScreenWidthDp >= 600
            val gap = ((if (tablet) 16f else 10f) * metrics.density / 2f).toInt()
            val rv: RecyclerView = activity.binding.recyclerView
            rv.setPadding(gap, rv.paddingTop, gap, rv.paddingBottom)
            activity.adapter.notifyDataSetChanged()
        }

        /** Span from the list width: phones 110 dp cells (2..6), tablets 140 dp cells (3..8). */
        @JvmStatic
        fun updateSpanCount(metrics: DisplayMetrics, activity: SeriesActivity, layoutManager: GridLayoutManager, availableWidth: Int) {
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
