/*
 * Shows a TV grid of movies fetched from one of two repositories, with a side list of genre
 * categories and a bar of four sort buttons. Loaded content is narrowed to items of type "movie",
 * grouped into translated genre labels for the side list, then filtered and sorted on a background
 * thread whose result is shown 120 items at a time. Scrolling near the end appends the next page
 * from the same sorted list. The grid's column count is recomputed from the recycler's width and
 * the first card's width whenever layout or adapter data changes. A generation counter discards
 * filter results that a newer genre or sort choice has overtaken.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import com.jalritra.plus.repository.VodRepository
import com.jalritra.plus.repository.VodSourceConfig
import java.util.Locale
import kotlin.math.floor
import kotlin.math.min

class TvFilmesFragment : Fragment(), TvBackHandler {

    /**
     * Static forwarders into the fragment's private state and methods; the ones returning Any hand
     * back Unit after the call.
     */
    companion object {
        private const val SPACING_DP = 8
        private const val MIN_COLUMNS = 3
        private const val MAX_COLUMNS = 16
        private const val DEFAULT_CARD_WIDTH_DP = 130f
        private const val ITEMS_PER_PAGE = 120

        // Static entry points of the merged lambda classes (FilmesFragmentCallback,
        // FilmesFragmentListRunnable, FilmesFragmentRunnable, FilmesGridRunnable,
        // GridLayoutListener, GridLayoutChangeListener, FocusDispatchListener, ClickHandler2).

        @JvmStatic
        fun onContentsReceived(fragment: TvFilmesFragment, list: List<ContentItem>?): Any {
            fragment.onContentsReceived(list)
            return Unit
        }

        @JvmStatic
        fun onMoviesLoaded(fragment: TvFilmesFragment, list: List<ContentItem>?) = fragment.onMoviesLoaded(list)

        @JvmStatic
        fun onCardClicked(fragment: TvFilmesFragment, item: ContentItem): Any {
            fragment.onCardClick(item)
            return Unit
        }

        @JvmStatic
        fun onGenreSelected(fragment: TvFilmesFragment, genreDisplay: String): Any {
            fragment.onGenreSelected(genreDisplay)
            return Unit
        }

        @JvmStatic
        fun showFilteredItems(fragment: TvFilmesFragment, list: List<ContentItem>) = fragment.showFilteredItems(list)

        /**
         * Does the same as the UI-thread step of loadMoreIfNeeded; clearing isLoadingMore lets the
         * scroll listener ask for the next page again.
         */
        @JvmStatic
        fun appendPage(fragment: TvFilmesFragment, slice: List<ContentItem>) {
            fragment.displayed.addAll(slice)
            fragment.adapter.appendItems(slice)
            fragment.isLoadingMore = false
        }

        @JvmStatic
        fun scrollToTop(fragment: TvFilmesFragment) = fragment.recycler.scrollToPosition(0)

        @JvmStatic
        fun focusFirstItem(fragment: TvFilmesFragment) {
            fragment.recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        @JvmStatic
        fun requestGridFocus(fragment: TvFilmesFragment) {
            // Position 0 has no view until the grid has laid it out, so focus falls back to the
            // recycler itself.
            val first = fragment.recycler.layoutManager?.findViewByPosition(0)
            if (first != null) first.requestFocus() else fragment.recycler.requestFocus()
        }

        @JvmStatic
        fun focusRecyclerOrCategories(fragment: TvFilmesFragment) = fragment.focusRecyclerOrCategories()

        @JvmStatic
        fun onGridWidthChanged(fragment: TvFilmesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun onGridLayoutPass(fragment: TvFilmesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun applySpanAfterInsert(fragment: TvFilmesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun applySpanAfterChange(fragment: TvFilmesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun applySpanAfterRemove(fragment: TvFilmesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun onGridLayoutChanged(
            fragment: TvFilmesFragment, layoutManager: GridLayoutManager, view: View,
            left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) = fragment.computeAndApplySpan(layoutManager)

        /**
         * Uses the same colour rule as the focus listener built in setupSortBar: the focus colour
         * while focused, otherwise the selected or unselected text colour depending on whether
         * value equals currentOrder.
         */
        @JvmStatic
        fun onSortFocusChanged(value: String, fragment: TvFilmesFragment, view: View, hasFocus: Boolean) {
            val focusedColor = if (value == fragment.currentOrder) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt()
            (view as TextView).setTextColor(if (hasFocus) 0xFFF9D45A.toInt() else focusedColor)
        }

        @JvmStatic
        fun onSortOptionClicked(value: String, fragment: TvFilmesFragment, data: List<*>, view: View) {
            // The cast holds only when data is the list of button and order-key pairs built in
            // setupSortBar.
            @Suppress("UNCHECKED_CAST")
            fragment.applySortSelection(data as List<Pair<TextView?, String>>, value)
        }
    }

    private lateinit var adapter: TvGridAdapter
    lateinit var recycler: RecyclerView
    private var allMovies: List<ContentItem> = emptyList()
    /**
     * Holds the whole filtered and sorted result of the latest applyFilter; displayed is always a
     * prefix of it.
     */
    private var currentFiltered: List<ContentItem> = allMovies

    /**
     * Rows currently handed to the grid adapter; its size is the start offset of the next page in
     * currentFiltered.
     */
    private val displayed = ArrayList<ContentItem>()
    /**
     * Set while a page append is pending so repeated onScrolled calls don't queue the same slice
     * twice.
     */
    private var isLoadingMore = false
    private val pageSize = ITEMS_PER_PAGE

    private lateinit var categoriesList: RecyclerView
    private lateinit var categoriesAdapter: CategoriesAdapter
    private var currentGenreDisplay: String = "Todos"
    private var currentOrder: String = "ADDED_DESC"

    /**
     * The three listeners are kept in fields so onDestroyView can detach exactly the instances it
     * registered.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    private var dataObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * Each applyFilter call takes the next number; a background result is applied only if its
     * number is still the latest.
     */
    private var filterGeneration = 0

    /**
     * Maps each translated label to the source genre it came from; filled by buildCategories.
     */
    private val displayToSource = LinkedHashMap<String, String>()

    /**
     * Returns false when the grid isn't set up yet or is already at the top, so the host handles
     * back; otherwise it scrolls to the top and consumes the key.
     */
    override fun onBackPressed(): Boolean {
        return if (!::recycler.isInitialized || !recycler.canScrollVertically(-1)) {
            false
        } else {
            recycler.smoothScrollToPosition(0)
            // Posted so focus is requested after the scroll request has been queued, preferring
            // the first card and falling back to the first category.
            recycler.post { focusRecyclerOrCategories() }
            true
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tv_media_side_categories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.gridRecycler)
        categoriesList = view.findViewById(R.id.categoriesList)

        val dm = view.resources.displayMetrics
        // The view may not be measured yet at this point, so width falls back from recycler to
        // root view to the screen width.
        val parentWidth = recycler.width.takeIf { it > 0 } ?: view.width.takeIf { it > 0 } ?: dm.widthPixels
        val usableWidth = parentWidth - recycler.paddingLeft - recycler.paddingRight
        val spacingPx = (SPACING_DP * dm.density).toInt()
        val cardWidthPx = (DEFAULT_CARD_WIDTH_DP * dm.density).toInt()
        // With 1920 px usable width at density 2.0, spacing is 16 px and card 260 px, so
        // floor(1936 / 276) = 7 columns, then kept within 3..16.
        val spanCount = floor(((usableWidth + spacingPx).toDouble() / (cardWidthPx + spacingPx))).toInt()
            .coerceIn(MIN_COLUMNS, MAX_COLUMNS)

        val layoutManager = GridLayoutManager(requireContext(), spanCount)
        recycler.layoutManager = layoutManager

        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // 4 dp on every side gives 8 dp between neighbouring cards, which is the
                // SPACING_DP used in the column formula.
                val spacing = (4 * resources.displayMetrics.density).toInt()
                outRect.set(spacing, spacing, spacing, spacing)
            }
        })

        adapter = TvGridAdapter(ArrayList()) { onCardClick(it) }
        recycler.adapter = adapter

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                if (!isAdded || isLoadingMore) return
                val lm = rv.layoutManager as? GridLayoutManager ?: return
                // For example, with 120 items loaded, reaching last visible position 100 meets 100
                // >= 120 - 20 and asks for the next page.
                val totalItemCount = lm.itemCount
                val lastVisible = lm.findLastVisibleItemPosition()
                // Load the next page once the last visible item is within 20 of the end
                if (totalItemCount > 0 && lastVisible >= totalItemCount - 20) {
                    loadMoreIfNeeded()
                }
            }
        })

        categoriesList.layoutManager = LinearLayoutManager(requireContext())
        // Starts empty; buildCategories fills it once content arrives.
        categoriesAdapter = CategoriesAdapter(emptyList()) { genre -> onGenreSelected(genre) }
        categoriesList.adapter = categoriesAdapter

        setupSortBar(view)

        // Global layout, layout change, one initial post and adapter data events all recompute the
        // span; computeAndApplySpan writes spanCount only when it differs, so repeated calls leave
        // the layout alone.
        val gl = ViewTreeObserver.OnGlobalLayoutListener { computeAndApplySpan(layoutManager) }
        globalLayoutListener = gl
        recycler.viewTreeObserver.addOnGlobalLayoutListener(gl)

        val lc = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> computeAndApplySpan(layoutManager) }
        layoutChangeListener = lc
        recycler.addOnLayoutChangeListener(lc)

        recycler.post { computeAndApplySpan(layoutManager) }

        // Each recompute is posted so it runs after the new rows are laid out, when the first
        // child can supply a real card width.
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                recycler.post { computeAndApplySpan(layoutManager) }
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                recycler.post { computeAndApplySpan(layoutManager) }
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                recycler.post { computeAndApplySpan(layoutManager) }
            }
        }
        dataObserver = observer
        adapter.registerAdapterDataObserver(observer)

        // The configured source mode picks the repository; both deliver through
        // onContentsReceived.
        val sourceConfig = VodSourceConfig.read(requireContext())
        if (sourceConfig.mode == VodSourceConfig.Mode.XTREAM) {
            VodRepository.getContents(requireContext()) { list -> onContentsReceived(list) }
        } else {
            ContentsRepository.getContents(requireContext()) { list -> onContentsReceived(list) }
        }
    }

    override fun onDestroyView() {
        globalLayoutListener?.let {
            // ViewTreeObserver throws if used after it is no longer alive, so removal is skipped
            // in that case.
            if (recycler.viewTreeObserver.isAlive) {
                recycler.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
        layoutChangeListener?.let { recycler.removeOnLayoutChangeListener(it) }
        dataObserver?.let { adapter.unregisterAdapterDataObserver(it) }

        globalLayoutListener = null
        layoutChangeListener = null
        dataObserver = null

        super.onDestroyView()
    }

    private fun applyFilter() {
        // The activity is captured here so the background thread can post its result; with no
        // activity, filtering is skipped.
        val activity = activity ?: return
        // The list shows translated labels; filtering compares against the source genre, falling
        // back to the label itself, and also against each genre's translated label.
        val filterGenre = displayToSource[currentGenreDisplay] ?: currentGenreDisplay
        val filterLabel = currentGenreDisplay
        val generation = ++filterGeneration

        Thread {
            // A movie matches when any of its genres normalizes to the same text as the source
            // genre, or translates to the selected label; null genre lists match nothing.
            val filtered = if (filterGenre == "Todos") allMovies else allMovies.filter { item ->
                (item.genres ?: emptyList()).any { g ->
                    normalize(g) == normalize(filterGenre) || translateGenre(g) == filterLabel
                }
            }

            // Any order key other than the three listed, including ADDED_DESC, falls to newest
            // added first. A missing year sorts last in both year orders: 0 when descending,
            // Int.MAX_VALUE when ascending, with added time as the tie-break.
            val sorted = when (currentOrder) {
                "ADDED_ASC" -> filtered.sortedBy { it.addedAt }
                "YEAR_DESC" -> filtered.sortedWith(
                    compareByDescending<ContentItem> { parseYear(it.Ano) ?: 0 }
                        .thenByDescending { it.addedAt }
                )

                "YEAR_ASC" -> filtered.sortedWith(
                    compareBy<ContentItem> { parseYear(it.Ano) ?: Int.MAX_VALUE }
                        .thenBy { it.addedAt }
                )

                else -> filtered.sortedByDescending { it.addedAt }
            }

            // Only the first 120 rows go to the adapter; later pages come from currentFiltered
            // through loadMoreIfNeeded.
            val page = sorted.take(pageSize)
            activity.runOnUiThread {
                // A newer genre or sort choice has already started another pass, so this result is
                // dropped.
                if (generation != filterGeneration) return@runOnUiThread
                currentFiltered = sorted
                showFilteredItems(page)
            }
        }.start()
    }

    /**
     * Replaces the grid contents with a fresh first page, clears both loading states, then returns
     * the grid to the top.
     */
    private fun showFilteredItems(list: List<ContentItem>) {
        displayed.clear()
        displayed.addAll(list)
        adapter.setItems(displayed)
        adapter.setLoading(false)
        isLoadingMore = false

        recycler.scrollToPosition(0)
        // Posted so the row at position 0 has had a chance to be laid out before focus is
        // requested; any exception while focusing is ignored.
        recycler.post {
            try {
                val vh = recycler.layoutManager?.findViewByPosition(0)
                if (vh != null) {
                    vh.requestFocus()
                } else {
                    recycler.requestFocus()
                }
            } catch (_: Throwable) {
            }
        }
    }

    private fun onContentsReceived(list: List<ContentItem>?) {
        // Repository callbacks are moved onto the UI thread here; if the fragment has no activity
        // by then the list is dropped.
        activity?.runOnUiThread { onMoviesLoaded(list) }
    }

    private fun onMoviesLoaded(list: List<ContentItem>?) {
        val safeList = list.orEmpty()
        // Keeps only items whose type is "movie" in any letter case; a null type never matches.
        allMovies = safeList.filter { (it.type ?: "").lowercase(Locale.ROOT) == "movie" }
        buildCategories(allMovies)
        applyFilter()
        recycler.post {
            val vh = recycler.layoutManager?.findViewByPosition(0)
            vh?.requestFocus()
        }
    }

    private fun buildCategories(list: List<ContentItem>) {
        val counts = LinkedHashMap<String, Int>()
        displayToSource.clear()
        displayToSource["Todos"] = "Todos"

        for (item in list) {
            for (genre in item.genres.orEmpty().filterNotNull()) {
                if (genre.isBlank()) continue

                val translated = translateGenre(genre)
                // When several source genres translate to the same label, the last one seen stays
                // in the map; filtering still matches the others through the translated-label
                // comparison.
                displayToSource[translated] = genre
                counts[translated] = (counts[translated] ?: 0) + 1
            }
        }

        val cats = mutableListOf<CategoryItem>()
        cats.add(CategoryItem("Todos", list.size))

        for (genre in counts.keys.toList()) {
            val count = counts[genre] ?: 0
            cats.add(CategoryItem(genre, count))
        }

        // Passing the current label keeps the previously chosen category highlighted after the
        // list is rebuilt.
        categoriesAdapter.submit(cats, currentGenreDisplay)
    }

    /**
     * Clears the grid and shows the loading state at once, since applyFilter delivers its result
     * later from a background thread.
     */
    private fun onGenreSelected(genreDisplay: String) {
        currentGenreDisplay = genreDisplay
        adapter.setItems(emptyList())
        adapter.setLoading(true)
        applyFilter()
    }

    /**
     * Takes the next slice of up to 120 rows from currentFiltered. With 120 loaded out of 300, the
     * slice is 120..240, then 240..300, and after that loaded >= total so nothing happens.
     */
    private fun loadMoreIfNeeded() {
        val activity = activity ?: return
        val total = currentFiltered.size
        val loaded = displayed.size
        if (loaded >= total) return

        isLoadingMore = true
        val nextEnd = min(loaded + pageSize, total)
        val nextSlice = currentFiltered.subList(loaded, nextEnd)

        activity.runOnUiThread {
            displayed.addAll(nextSlice)
            adapter.appendItems(nextSlice)
            isLoadingMore = false
        }
    }

    /**
     * Lowercases, then drops everything outside a-z and 0-9, so "Sci-Fi" becomes "scifi" and null
     * becomes an empty string.
     */
    private fun normalize(value: String?): String {
        return value.orEmpty()
            .lowercase(Locale.ROOT)
            .replace(Regex("[^a-z0-9]"), "")
    }

    /**
     * When the grid has no view at position 0, for example an empty genre, focus moves to the
     * first category instead.
     */
    private fun focusRecyclerOrCategories() {
        val recyclerViewHolder = recycler.layoutManager?.findViewByPosition(0)
        if (recyclerViewHolder != null) {
            recyclerViewHolder.requestFocus()
            return
        }

        val categoriesHolder = categoriesList.layoutManager?.findViewByPosition(0)
        categoriesHolder?.requestFocus()
    }

    private fun onCardClick(item: ContentItem) {
        val intent = Intent(requireContext(), TvMovieDetailsActivity::class.java)
        // The detail screen receives the item and the fixed type "movie" under these two extra
        // keys.
        intent.putExtra("content_item", item)
        intent.putExtra("content_type", "movie")
        startActivity(intent)
    }

    /**
     * Works like the estimate in onViewCreated, but prefers the first child's real width plus its
     * horizontal margins over the 130 dp default. It does nothing while the fragment is detached
     * or the recycler has no width yet.
     */
    private fun computeAndApplySpan(layoutManager: GridLayoutManager) {
        if (!isAdded) return

        val dm = recycler.resources.displayMetrics
        val parentWidth = recycler.width.takeIf { it > 0 } ?: recycler.measuredWidth
        if (parentWidth <= 0) return

        val usableWidth = parentWidth - recycler.paddingLeft - recycler.paddingRight
        val child = recycler.getChildAt(0)
        val cardWidthPx = if (child != null && (child.width > 0 || child.measuredWidth > 0)) {
            val measured = if (child.width > 0) child.width else child.measuredWidth
            val layoutParams = child.layoutParams as? ViewGroup.MarginLayoutParams
            // A card 250 px wide with 5 px margins counts as 260 px; at 1920 px usable width and
            // 16 px spacing that is floor(1936 / 276) = 7 columns.
            measured + if (layoutParams != null) layoutParams.leftMargin + layoutParams.rightMargin else 0
        } else {
            (DEFAULT_CARD_WIDTH_DP * dm.density).toInt()
        }

        val spacingPx = (SPACING_DP * dm.density).toInt()
        val newSpan = floor(((usableWidth + spacingPx).toDouble() / (cardWidthPx + spacingPx))).toInt()
            .coerceIn(MIN_COLUMNS, MAX_COLUMNS)

        if (newSpan != layoutManager.spanCount) {
            layoutManager.spanCount = newSpan
        }
    }

    /**
     * Keeps only the digits and accepts 2 to 4 of them: "2019" gives 2019, "(1999)" gives 1999,
     * "99" gives 99, while "2019-05-01" has 8 digits and gives null.
     */
    private fun parseYear(s: String?): Int? {
        if (s.isNullOrBlank()) return null
        val digits = s.filter { it.isDigit() }
        val yearStr = if (digits.length in 2..4) digits else null
        return yearStr?.toIntOrNull()
    }

    /**
     * Buttons missing from the layout are skipped. The closing applySortSelection also triggers
     * the first applyFilter, which runs over an empty allMovies until content arrives.
     */
    private fun setupSortBar(root: View) {
        val data: List<Pair<TextView?, String>> = listOf(
            Pair(root.findViewById<TextView>(R.id.sortAddedDesc), "ADDED_DESC"),
            Pair(root.findViewById<TextView>(R.id.sortAddedAsc), "ADDED_ASC"),
            Pair(root.findViewById<TextView>(R.id.sortYearDesc), "YEAR_DESC"),
            Pair(root.findViewById<TextView>(R.id.sortYearAsc), "YEAR_ASC")
        )

        for ((tv, value) in data) {
            tv ?: continue

            tv.setOnClickListener { applySortSelection(data, value) }
            // A focused button shows the focus colour; when focus leaves, it returns to the
            // selected or unselected colour.
            tv.setOnFocusChangeListener { v, hasFocus ->
                val focusedColor = if (value == currentOrder) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt()
                (v as TextView).setTextColor(if (hasFocus) 0xFFF9D45A.toInt() else focusedColor)
            }
        }

        applySortSelection(data, currentOrder)
    }

    /**
     * Stores the order, repaints every button so exactly the matching one looks selected, then
     * refilters and returns the grid to the top.
     */
    private fun applySortSelection(data: List<Pair<TextView?, String>>, order: String) {
        currentOrder = order
        for ((tv, value) in data) {
            tv ?: continue

            val selected = value == currentOrder
            tv.setTextColor(if (selected) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt())
            if (selected) {
                tv.setBackgroundColor(0x33F9D45A)
            } else {
                tv.setBackgroundColor(0)
            }
        }
        applyFilter()
        recycler.post {
            try {
                recycler.scrollToPosition(0)
            } catch (_: Throwable) {
            }
        }
    }

    /**
     * Matches on the normalized genre; anything unmatched is returned exactly as given, not
     * normalized, so it stays both the label and its own source in buildCategories.
     */
    private fun translateGenre(genre: String): String {
        val normalized = normalize(genre)
        return when (normalized) {
            "action" -> "Ação"
            "adventure" -> "Aventura"
            "animation" -> "Animação"
            "comedy" -> "Comédia"
            "crime" -> "Crime"
            "documentary" -> "Documentário"
            "drama" -> "Drama"
            "family" -> "Família"
            "fantasy" -> "Fantasia"
            "history" -> "História"
            "horror" -> "Terror"
            "music" -> "Música"
            "mystery" -> "Mistério"
            "romance" -> "Romance"
            "scifi", "sci-fi", "sciencefiction", "science fiction" -> "Ficção científica"
            "thriller" -> "Thriller"
            "tvmovie", "tv movie" -> "Filme de TV"
            "war" -> "Guerra"
            "western" -> "Faroeste"
            "todos", "all" -> "Todos"
            else -> genre
        }
    }

    /**
     * Selection is tracked by label text, so after submit the row whose label equals the current
     * label is drawn as selected.
     */
    class CategoriesAdapter(
        private var items: List<CategoryItem>,
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.VH>() {

        private var selectedLabel: String = "Todos"

        fun submit(list: List<CategoryItem>, current: String) {
            items = list
            selectedLabel = current
            // The whole list is rebound because both the items and the selected label may have
            // changed.
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Padding is in raw pixels and is set again by each visual refresh.
                setPadding(24, 10, 24, 10)
                textSize = 16f
                isFocusable = true
                isClickable = true
            }
            return VH(tv)
        }

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.bind(item, item.label == selectedLabel)
        }

        companion object {
            // Static entry points of CategoryFocusListener and DispatchClickListener.
            @JvmStatic
            fun onItemFocusChanged(selected: Boolean, holder: VH, view: View, focused: Boolean) {
                val tv = holder.itemView as TextView
                val bg = if (selected) 0xFF404659.toInt() else 0x002A303F
                val stroke = if (focused) 0xFFF9D45A.toInt() else 0x00000000
                tv.background = GradientDrawable().apply {
                    cornerRadius = 12f
                    setColor(bg)
                    setStroke(if (focused) 4 else 0, stroke)
                }
                tv.setTextColor(if (selected) 0xFFFFFFFF.toInt() else 0xF0FFFFFF.toInt())
                tv.setPadding(24, 10, 24, 10)
            }

            @JvmStatic
            fun onLabelClicked(adapter: CategoriesAdapter, label: String, view: View) {
                adapter.selectedLabel = label
                adapter.notifyDataSetChanged()
                adapter.onSelect(label)
            }
        }

        /**
         * Inner so a click can set the adapter's selectedLabel and call notifyDataSetChanged
         * directly.
         */
        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tv: TextView = itemView as TextView

            fun bind(item: CategoryItem, isSelected: Boolean) {
                val label = item.label
                val count = item.count
                // A count of 12 shows "Ação (12)"; a negative count shows the label alone.
                tv.text = if (count >= 0) "$label ($count)" else label

                applyVisual(itemView.isFocused, isSelected)
                // isSelected is fixed at bind time; a click triggers notifyDataSetChanged, which
                // rebinds every row with the new selection.
                itemView.setOnFocusChangeListener { _, hasFocus -> applyVisual(hasFocus, isSelected) }

                itemView.setOnClickListener {
                    selectedLabel = label
                    notifyDataSetChanged()
                    onSelect(label)
                }
            }

            /**
             * The selected state picks the fill colour, and focus alone adds a 4 px stroke in the
             * focus colour; text colour and padding are set again each time the background is
             * replaced.
             */
            private fun applyVisual(focused: Boolean, selected: Boolean) {
                val bg = if (selected) 0xFF404659.toInt() else 0x002A303F
                val stroke = if (focused) 0xFFF9D45A.toInt() else 0x00000000
                val drawable = GradientDrawable().apply {
                    cornerRadius = 12f
                    setColor(bg)
                    setStroke(if (focused) 4 else 0, stroke)
                }
                tv.background = drawable
                tv.setTextColor(if (selected) 0xFFFFFFFF.toInt() else 0xF0FFFFFF.toInt())
                tv.setPadding(24, 10, 24, 10)
            }
        }
    }

    /**
     * label is the translated genre shown and used for selection; count is the number of movies
     * counted for it in buildCategories.
     */
    data class CategoryItem(val label: String, val count: Int)
}
