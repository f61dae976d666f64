/*
 * Shows series in a TV grid, with a vertical list of genre categories beside it and a sort bar
 * with four orders. The repository callback keeps only series-type items, counts categories from
 * their genres and calls applyFilter. applyFilter filters and sorts on a background thread, then
 * puts the first 120 items on the UI thread; scrolling near the end appends further pages from
 * currentFiltered. Layout, size and adapter listeners keep the column count between 3 and 14, and
 * onDestroyView removes them. filterGeneration lets only the latest filter run publish, and the
 * companion's static entry points call into the same private members.
 */
package com.jalritra.plus.tv

import android.content.Intent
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
import java.util.regex.Pattern
import kotlin.math.floor
import kotlin.math.min

/** Séries TV com layout vertical (side categories) */
class TvSeriesFragment : Fragment(), TvBackHandler {

    /**
     * lateinit and assigned in onViewCreated; onBackPressed checks isInitialized before touching
     * it, because back can arrive before the view exists.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: TvGridAdapter
    private lateinit var categoriesList: RecyclerView
    private lateinit var categoriesAdapter: CategoriesAdapter

    /**
     * Full series-type list from the last repository callback; every filter run starts from it,
     * and it is replaced whole on each load.
     */
    private var allSeries: List<ContentItem> = emptyList()
    /**
     * Sorted result of the latest published applyFilter; loadMoreIfNeeded pages through it, so it
     * must only be replaced together with displayed.
     */
    private var currentFiltered: List<ContentItem> = allSeries
    /**
     * Prefix of currentFiltered that is shown in the grid; its size is the start index of the next
     * page.
     */
    private val displayed = mutableListOf<ContentItem>()
    private val pageSize = 120
    /**
     * Set while a page is being appended so the scroll listener does not start overlapping loads;
     * cleared after the append and on every new filter result.
     */
    private var isLoadingMore = false

    // Sincroniza rótulo exibido com o gênero original
    private var currentGenreDisplay: String = "Todos"
    private val displayToSource = mutableMapOf<String, String>()

    // Sort
    private var currentOrder: String = "ADDED_DESC" // ADDED_DESC | ADDED_ASC | YEAR_DESC | YEAR_ASC
    /**
     * Incremented by each applyFilter call; a background result whose captured value no longer
     * matches is dropped, so a fast change of category or sort cannot be overwritten by an older,
     * slower run.
     */
    private var filterGeneration = 0

    // Listeners para tela de TV
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    private var dataObserver: RecyclerView.AdapterDataObserver? = null

    data class CategoryItem(val label: String, val count: Int)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: android.view.ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_tv_media_side_categories, container, false)
    }

    /**
     * Wires the grid, the categories and the sort bar first, and starts the repository load last,
     * so the callback always finds adapters ready.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recycler = view.findViewById(R.id.gridRecycler)
        categoriesList = view.findViewById(R.id.categoriesList)

        // ===== Span de 3 a 14 colunas baseado no tamanho disponível =====
        val dm = view.resources.displayMetrics
        // At this point the views are usually not measured yet, so this normally falls back to the
        // screen width. Example: 1920 px at density 2 with no padding gives margin 16 and item
        // 280, so (1920+16)/(280+16) = 6.54, floored to 6 columns.
        val viewWidth = (recycler.width.takeIf { it > 0 } ?: view.width.takeIf { it > 0 } ?: dm.widthPixels)
            .minus(recycler.paddingLeft)
            .minus(recycler.paddingRight)

        val dp = dm.density

        fun margin8px(): Int = (8f * dp).toInt()

        val requestedSpan = floor((viewWidth + margin8px()).toDouble() / ((140f * dp).toInt() + margin8px())).toInt()
        val initialSpan = requestedSpan.coerceIn(3, 14)

        val gm = GridLayoutManager(requireContext(), initialSpan)
        recycler.layoutManager = gm

        // Same instance as gm; the listeners below capture it to adjust the span later.
        val gridLayoutManager = recycler.layoutManager as GridLayoutManager

        // Espaçamento consistente
        recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // 4 dp on each side gives 8 dp between neighbouring cards, which is the gap margin8px
            // assumes in the span formula.
            override fun getItemOffsets(outRect: android.graphics.Rect, view: android.view.View, parent: RecyclerView, state: RecyclerView.State) {
                val orig = (4 * resources.displayMetrics.density).toInt()
                outRect.set(orig, orig, orig, orig)
            }
        })

        // Adapter (clique abre detalhes de série)
        adapter = TvGridAdapter(mutableListOf()) { item -> onCardClick(item) }
        recycler.adapter = adapter

        // Infinite scroll (carrega mais ao chegar perto do fim)
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (!isAdded || isLoadingMore) return
                val lm = recyclerView.layoutManager
                val glm = lm as? GridLayoutManager ?: return
                // itemCount is the total number of adapter items, not the visible ones; with 120
                // items, reaching position 100 or later triggers the next page.
                val visibleItemCount = glm.itemCount
                val lastVisible = glm.findLastVisibleItemPosition()
                if (visibleItemCount > 0 && lastVisible >= visibleItemCount - 20) {
                    loadMoreIfNeeded()
                }
            }
        })

        // Categorias laterais
        categoriesList.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Clears the grid and shows the loading state at once, because the filtered result arrives
        // later from a background thread.
        categoriesAdapter = CategoriesAdapter(emptyList()) { selectedLabel ->
            currentGenreDisplay = selectedLabel
            adapter.setItems(emptyList())
            adapter.setLoading(true)
            applyFilter()
        }
        categoriesList.adapter = categoriesAdapter

        // Barra de ordenação
        setupSortBar(view)

        // ===== Instalar listeners para tela de TV =====
        // 1) OnGlobalLayoutListener: recalcula span quando o layout muda
        globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Fires on every layout pass of the tree; computeAndApplySpan only writes
                // spanCount when the value changes, which keeps this from looping.
                computeAndApplySpan(gridLayoutManager as GridLayoutManager)
            }
        }
        recycler.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)

        // 2) OnLayoutChangeListener: recalcula span quando a largura muda
        layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            computeAndApplySpan(gridLayoutManager as GridLayoutManager)
        }
        recycler.addOnLayoutChangeListener(layoutChangeListener)

        // 3) Postar recálculo após primeira renderização
        recycler.post { computeAndApplySpan(gridLayoutManager as GridLayoutManager) }

        // 4) Recalcular quando dados mudarem
        dataObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Posted so the span is computed after the changed items have been laid out, when
                // the first child's real width can be measured.
                recycler.post { computeAndApplySpan(gridLayoutManager as GridLayoutManager) }
            }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                recycler.post { computeAndApplySpan(gridLayoutManager as GridLayoutManager) }
            }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                recycler.post { computeAndApplySpan(gridLayoutManager as GridLayoutManager) }
            }
        }
        dataObserver?.let { adapter.registerAdapterDataObserver(it) }

        // The configured mode chooses the repository; both deliver the same callback, and a null
        // list is treated as empty.
        val source = VodSourceConfig.read(requireContext())
        val cb: (List<ContentItem>?) -> Unit = { list ->
            activity?.runOnUiThread {
                // Mantém apenas séries
                val series = (list ?: emptyList()).filter {
                    // Type check is case-insensitive; items with a null type are dropped.
                    val type = it.type?.lowercase()
                    type == "series" || type == "tv" || type == "episode"
                }
                allSeries = series
                buildCategories(series)
                // Inicial: ordena + aplica o filtro atual
                applyFilter()
                // applyFilter finishes asynchronously, so the first card may not exist yet when
                // this runs; then findViewByPosition returns null and no focus is requested here,
                // and the publish step of applyFilter requests focus instead.
                recycler.post { recycler.layoutManager?.findViewByPosition(0)?.requestFocus() }
            }
        }
        if (source.mode == VodSourceConfig.Mode.XTREAM) {
            VodRepository.getContents(requireContext(), cb)
        } else {
            ContentsRepository.getContents(requireContext(), cb)
        }
    }

    /** Calcula e aplica o número ideal de colunas baseado na largura do RecyclerView */
    private fun computeAndApplySpan(gridLayoutManager: GridLayoutManager) {
        // Listener and post callbacks can still run after the fragment is detached; this returns
        // before touching resources.
        if (!isAdded) return // Evita chamadas quando fragment não está anexado
        
        val dm = recycler.resources.displayMetrics
        val width = recycler.width.takeIf { it > 0 } ?: recycler.measuredWidth
        // Before the first measure both widths are 0; it skips instead of computing a span from
        // nothing.
        if (width <= 0) return
        val viewWidth = width
            .minus(recycler.paddingLeft)
            .minus(recycler.paddingRight)

        val dp = dm.density
        fun itemWidthPx(): Int {
            val child = recycler.getChildAt(0)
            return if (child != null && (child.width > 0 || child.measuredWidth > 0)) {
                // Uses the real width of the first card plus its margins, falling back to 140 dp.
                // Example: grid 1200 px at density 1 with 200 px cards gives (1200+8)/(200+8) =
                // 5.8, so 5 columns.
                var w = if (child.width > 0) child.width else child.measuredWidth
                val lp = child.layoutParams
                if (lp is ViewGroup.MarginLayoutParams) w += lp.leftMargin + lp.rightMargin
                w
            } else {
                (140f * dp).toInt()
            }
        }
        fun margin8px(): Int = (8f * dp).toInt()

        val requestedSpan = floor((viewWidth + margin8px()).toDouble() / (itemWidthPx() + margin8px())).toInt()
        val span = requestedSpan.coerceIn(3, 14)
        // Setting spanCount requests a new layout, which fires the layout listeners again; writing
        // only on a change ends that cycle.
        if (span != gridLayoutManager.spanCount) {
            gridLayoutManager.spanCount = span
        }
    }

    override fun onDestroyView() {
        // Remover listeners para evitar memory leaks
        globalLayoutListener?.let {
            // Removing a listener from a dead ViewTreeObserver throws, so it is only done while
            // the observer is alive.
            if (recycler.viewTreeObserver.isAlive) {
                recycler.viewTreeObserver.removeOnGlobalLayoutListener(it)
            }
        }
        layoutChangeListener?.let {
            recycler.removeOnLayoutChangeListener(it)
        }
        dataObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        
        // Nulling the references lets the fragment be reused with a new view without old listeners
        // being removed twice.
        globalLayoutListener = null
        layoutChangeListener = null
        dataObserver = null
        
        super.onDestroyView()
    }

    // ===== Sort UI =====
    private fun setupSortBar(root: View) {
        // Any button may be missing from the layout; the nullable lookups and ?. calls let the bar
        // work with fewer buttons.
        val addedDesc = root.findViewById<TextView>(R.id.sortAddedDesc)
        val addedAsc = root.findViewById<TextView>(R.id.sortAddedAsc)
        val yearDesc = root.findViewById<TextView>(R.id.sortYearDesc)
        val yearAsc = root.findViewById<TextView>(R.id.sortYearAsc)

        val items = listOf(
            Pair(addedDesc, "ADDED_DESC"),
            Pair(addedAsc, "ADDED_ASC"),
            Pair(yearDesc, "YEAR_DESC"),
            Pair(yearAsc, "YEAR_ASC")
        )

        items.forEach { (btn, order) ->
            btn?.setOnClickListener { applySortSelection(items, order) }
            // A focused button gets gold text; otherwise it shows white if its order is current
            // and grey if not, read from currentOrder when focus changes.
            btn?.setOnFocusChangeListener { v, hasFocus ->
                val baseColor = if (order == currentOrder) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt()
                (v as TextView).setTextColor(if (hasFocus) 0xFFF9D45A.toInt() else baseColor)
            }
        }
        // Highlights the initial order and also runs applyFilter once before data arrives, which
        // publishes an empty grid.
        applySortSelection(items, currentOrder)
    }

    /**
     * Stores the order before applyFilter reads it on the background thread, then repaints every
     * button so exactly one is highlighted.
     */
    private fun applySortSelection(items: List<Pair<TextView?, String>>, order: String) {
        currentOrder = order
        items.forEach { (btn, ord) ->
            val selected = ord == currentOrder
            btn?.setTextColor(if (selected) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt())
            // Translucent gold background for the chosen order, fully transparent for the others.
            btn?.setBackgroundColor(if (selected) 0x33F9D45A else 0x00000000)
        }
        // Reaplica ordenação + filtro atual
        applyFilter()
        // Scrolling is posted after the filter starts; any exception from it is ignored.
        recycler.post {
            try {
                recycler.scrollToPosition(0)
            } catch (_: Throwable) {
            }
        }
    }

    private fun applyFilter() {
        // With no activity there is no UI thread to publish on, so no filter runs.
        val act = activity ?: return
        val source = displayToSource[currentGenreDisplay] ?: currentGenreDisplay
        val label = currentGenreDisplay
        // The label and generation are captured on the UI thread; allSeries and currentOrder are
        // read when the thread runs.
        val generation = ++filterGeneration
        Thread {
            // Genres match by normalized translated label. Example: raw "Sci-Fi" normalizes to
            // "scifi", translates to "Ficção científica" and normalizes to "ficocientfica", the
            // same as the selected label.
            val filtered = if (source == "Todos") {
                allSeries
            } else {
                allSeries.filter { item ->
                    item.genres?.any { it != null && normalize(translateGenre(it)) == normalize(label) } == true
                }
            }
            // YEAR_ASC puts items without a parsable year last (MAX_VALUE); YEAR_DESC does the
            // same by treating them as 0. Ties sort by addedAt, and any unrecognised order falls
            // back to newest-added first.
            val sorted = when (currentOrder) {
                "YEAR_ASC" -> filtered.sortedWith(
                    compareBy<ContentItem> { parseYear(it.Ano) ?: Int.MAX_VALUE }.thenBy { it.addedAt }
                )
                "ADDED_ASC" -> filtered.sortedBy { it.addedAt }
                "YEAR_DESC" -> filtered.sortedWith(
                    compareByDescending<ContentItem> { parseYear(it.Ano) ?: 0 }.thenByDescending { it.addedAt }
                )
                else -> filtered.sortedByDescending { it.addedAt }
            }
            val firstPage = sorted.take(pageSize)
            act.runOnUiThread {
                // Drops the result of a run that a later applyFilter call has superseded.
                if (generation != filterGeneration) return@runOnUiThread
                currentFiltered = sorted
                displayed.clear()
                displayed.addAll(firstPage)
                // The grid gets the displayed list itself; displayed is then grown only together
                // with adapter.appendItems.
                adapter.setItems(displayed)
                adapter.setLoading(false)
                isLoadingMore = false
                // Scrolls back to the top on each new result, so paging restarts from position 0.
                recycler.scrollToPosition(0)
                recycler.post {
                    try {
                        (recycler.layoutManager?.findViewByPosition(0) ?: recycler).requestFocus()
                    } catch (_: Throwable) {
                    }
                }
            }
        }.start()
    }

    private fun onCardClick(item: ContentItem) {
        val ctx = requireContext()
        // Starts the series details screen with the chosen item and a fixed "series" content type.
        val intent = Intent(ctx, TvSeriesDetailsActivity::class.java).apply {
            putExtra("content_item", item)
            putExtra("content_type", "series")
        }
        startActivity(intent)
    }

    // ===== Categorias =====
    private fun buildCategories(list: List<ContentItem>) {
        // Rebuilt from scratch on each load, so categories that are no longer present disappear.
        val dist = mutableMapOf<String, Int>()
        displayToSource.clear()
        // "Todos" no topo por padrão
        displayToSource["Todos"] = "Todos"

        list.forEach { s ->
            val genres = s.genres ?: return@forEach
            genres.forEach { g ->
                if (g.isNullOrBlank()) return@forEach
                val label = translateGenre(g)
                displayToSource[label] = g
                dist[label] = (dist[label] ?: 0) + 1
            }
        }
        val total = list.size
        val cats = mutableListOf<CategoryItem>()
        cats.add(CategoryItem("Todos", total))
        dist.keys.toList().forEach { label ->
            cats.add(CategoryItem(label, dist[label] ?: 0))
        }
        // Passing currentGenreDisplay keeps the previous selection highlighted when data reloads.
        categoriesAdapter.submit(cats, currentGenreDisplay)
    }

    /**
     * Matches on the normalized source, so case, spaces and punctuation are ignored. Example:
     * "Action & Adventure" becomes "actionadventure" and maps to "Ação & Aventura". Unknown genres
     * come back unchanged.
     */
    private fun translateGenre(source: String): String = when (normalize(source)) {
        // ===== Gerais =====
        "all" -> "Todos"
        "todos" -> "Todos"

        // ===== Ação / Aventura / Guerra =====
        "action" -> "Ação"
        "actionadventure" -> "Ação & Aventura"
        "war" -> "Guerra"
        "warpolitics" -> "Guerra & Política"

        // ===== Comédia / Romance / Drama =====
        "comedy" -> "Comédia"
        "drama" -> "Drama"
        "romance" -> "Romance"
        "soap" -> "Novelas"

        // ===== Fantasia / Ficção científica =====
        "fantasy" -> "Fantasia"
        "sciencefiction" -> "Ficção científica"
        "science fiction" -> "Ficção científica"
        "scifi" -> "Ficção científica"
        "sci-fi" -> "Ficção científica"
        "scififantasy" -> "Ficção científica"

        // ===== Horror / Mistério / Crime / Thriller =====
        "horror" -> "Terror"
        "crime" -> "Crime"
        "thriller" -> "Thriller"
        "mystery" -> "Mistério"

        // ===== Família / Kids / Animação =====
        "family" -> "Família"
        "kids" -> "Para crianças"
        "animation" -> "Animação"

        // ===== Documentário / História / Música =====
        "documentary" -> "Documentário"
        "history" -> "História"
        "music" -> "Música"

        // ===== Western =====
        "western" -> "Faroeste"

        // ===== TV genéricos =====
        "tv movie" -> "Filme de TV"
        "tvmovie" -> "Filme de TV"

        else -> source
    }

    /**
     * Called from the scroll listener on the UI thread, so the runOnUiThread block runs at once.
     * Example: 120 shown of 300 filtered loads 120..240, then 240..300, then returns because
     * nothing is left.
     */
    private fun loadMoreIfNeeded() {
        val act = activity ?: return
        val fromIndex = displayed.size
        val totalFiltered = currentFiltered.size
        if (fromIndex >= totalFiltered) return
        isLoadingMore = true
        // nextPage is a view into currentFiltered, which is only replaced whole and never mutated.
        val nextPage = currentFiltered.subList(fromIndex, min(pageSize + fromIndex, totalFiltered))
        act.runOnUiThread {
            displayed.addAll(nextPage)
            adapter.appendItems(nextPage)
            isLoadingMore = false
        }
    }

    // Convert rotulo para formato “source” que bate com genres do filtro (aceita diferenças como espaços/acentos)
    private fun normalize(s: String?): String {
        if (s == null) return ""
                // Lowercasing first keeps uppercase ASCII letters; accented letters and spaces are
                // removed. Example: "Ação" becomes "ao".
                val lower = s.lowercase()
        // remover caracteres não alfanuméricos
        return Pattern.compile("[^a-z0-9]").matcher(lower).replaceAll("")
    }

    /**
     * Null or blank input gives null, so the sort places the item among those without a year.
     */
    private fun parseYear(yearStr: String?): Int? {
        if (yearStr == null || yearStr.isBlank()) return null
        val digits = yearStr.filter { it.isDigit() }
        // Keeps all digits and accepts 2 to 4 of them: "(2019)" gives 2019, "99" gives 99, and
        // "2019-05" gives six digits and therefore null.
        if (digits.length in 2..4) return digits.toIntOrNull() // nem sempre 4 dígitos, mas mantemos
        return null
    }

    /**
     * Holds the category rows and the label that is currently selected; a click stores the label,
     * rebinds every row to move the highlight, then reports it through onSelect.
     */
    class CategoriesAdapter(
        private var items: List<CategoryItem>,
        private val onSelect: (String) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.VH>() {

        private var selectedLabel: String = "Todos"

        companion object {
            // Static entry points of CategoryFocusListener and DispatchClickListener.
            @JvmStatic
            fun onCategoryFocusChanged(selected: Boolean, holder: VH, view: View, focused: Boolean) {
                // Same styling as VH.applyVisual: a darker background when selected, and a 4 px
                // gold stroke when focused.
                val tv = holder.itemView as TextView
                val bg = if (selected) 0xFF404659.toInt() else 0x2A303F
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
            fun onCategoryClick(adapter: CategoriesAdapter, label: String, view: View) {
                // Same steps as the VH click handler: remember the label, rebind all rows, then
                // notify the fragment.
                adapter.selectedLabel = label
                adapter.notifyDataSetChanged()
                adapter.onSelect(label)
            }
        }

        inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tv = itemView as TextView
            fun bind(item: CategoryItem, isSelected: Boolean) {
                val label = item.label
                val count = item.count
                // Shows "label (count)"; a negative count hides the number.
                tv.text = if (count >= 0) "$label ($count)" else label
                applyVisual(itemView.isFocused, isSelected)
                // The listeners capture isSelected at bind time; the notifyDataSetChanged on each
                // click rebinds every row, so the captured value stays current.
                itemView.setOnFocusChangeListener { _, hasFocus -> applyVisual(hasFocus, isSelected) }
                itemView.setOnClickListener {
                    selectedLabel = label
                    notifyDataSetChanged()
                    onSelect(label)
                }
            }
            private fun applyVisual(focused: Boolean, selected: Boolean) {
                // Corner radius, stroke width and padding are raw pixels and do not scale with
                // density.
                val bg = if (selected) 0xFF404659.toInt() else 0x2A303F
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

        override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int): VH {
            // Rows are created in code as plain focusable TextViews, so the D-pad can move through
            // them.
            val tv = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(24, 10, 24, 10)
                textSize = 16f
                isFocusable = true
                isClickable = true
            }
            return VH(tv)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            holder.bind(item, item.label == selectedLabel)
        }

        override fun getItemCount(): Int = items.size

        /**
         * Replaces all rows and the selection together, then redraws everything.
         */
        fun submit(list: List<CategoryItem>, current: String) {
            items = list
            selectedLabel = current
            notifyDataSetChanged()
        }
    }

    // Back para TV: se conseguir voltar para cima, consome; senão, deixa a Activity encerrar
    override fun onBackPressed(): Boolean {
        // Consumes back only while the grid can still scroll up: it scrolls smoothly to the top
        // and returns true. At the top it returns false so the Activity handles back.
        if (::recycler.isInitialized && recycler.canScrollVertically(-1)) {
            recycler.smoothScrollToPosition(0)
            // The post runs before the smooth scroll ends, so the first card may not be laid out
            // yet; the first category is then focused instead.
            recycler.post {
                val firstItem = recycler.layoutManager?.findViewByPosition(0)
                if (firstItem != null) {
                    firstItem.requestFocus()
                    return@post
                }
                // Sem item visível na grade: foca a primeira categoria
                categoriesList.layoutManager?.findViewByPosition(0)?.requestFocus()
            }
            return true
        }
        return false
    }

    companion object {
        // Static entry points of the merged lambda classes (SeriesFragmentCallback,
        // SeriesFragmentRunnable, SeriesLayoutTask, SeriesListTask, GridLayoutListener,
        // GridLayoutChangeListener, FocusDispatchListener, ClickHandler2).

        @JvmStatic
        fun onItemClick(fragment: TvSeriesFragment, item: ContentItem): Any {
            // Opens the details screen like a card click; Unit is returned as Any.
            fragment.onCardClick(item)
            return Unit
        }

        /**
         * Runs the same steps as the category selection lambda: set the label, clear the grid,
         * show loading and refilter.
         */
        @JvmStatic
        fun selectGenre(fragment: TvSeriesFragment, label: String): Any {
            fragment.currentGenreDisplay = label
            fragment.adapter.setItems(emptyList())
            fragment.adapter.setLoading(true)
            fragment.applyFilter()
            return Unit
        }

        /** Repository result: posted to the UI thread, where only series are kept. */
        @JvmStatic
        fun postLoadedSeries(fragment: TvSeriesFragment, list: List<ContentItem>?): Any {
            // A null list becomes empty before it is wrapped in a SeriesListTask and run on the UI
            // thread.
            fragment.activity?.runOnUiThread(SeriesListTask(fragment, list ?: emptyList<ContentItem>(), 1))
            return Unit
        }

        /**
         * Does the same work as the repository callback body, then posts SeriesFragmentRunnable
         * with 2.
         */
        @JvmStatic
        fun onSeriesLoaded(fragment: TvSeriesFragment, list: List<ContentItem>) {
            val series = list.filter {
                val type = it.type?.lowercase()
                type == "series" || type == "tv" || type == "episode"
            }
            fragment.allSeries = series
            fragment.buildCategories(series)
            fragment.applyFilter()
            fragment.recycler.post(SeriesFragmentRunnable(fragment, 2))
        }

        /** First page of the filtered list. */
        @JvmStatic
        fun publishDisplayed(fragment: TvSeriesFragment, firstPage: List<ContentItem>) {
            // Repeats the publish step of applyFilter without the generation check, so the caller
            // must be sure the page is current.
            fragment.displayed.clear()
            fragment.displayed.addAll(firstPage)
            fragment.adapter.setItems(fragment.displayed)
            fragment.adapter.setLoading(false)
            fragment.isLoadingMore = false
            fragment.recycler.scrollToPosition(0)
            fragment.recycler.post(SeriesFragmentRunnable(fragment, 0))
        }

        /**
         * Repeats the UI part of loadMoreIfNeeded; displayed and the adapter must grow by the same
         * page to stay aligned.
         */
        @JvmStatic
        fun appendPage(fragment: TvSeriesFragment, nextPage: List<ContentItem>) {
            fragment.displayed.addAll(nextPage)
            fragment.adapter.appendItems(nextPage)
            fragment.isLoadingMore = false
        }

        /** The first card, or the grid itself when it is empty. */
        @JvmStatic
        fun focusContent(fragment: TvSeriesFragment) {
            (fragment.recycler.layoutManager?.findViewByPosition(0) ?: fragment.recycler).requestFocus()
        }

        /**
         * Jumps to the top without animation.
         */
        @JvmStatic
        fun scrollToTop(fragment: TvSeriesFragment) = fragment.recycler.scrollToPosition(0)

        /**
         * Does nothing when the first card is not laid out.
         */
        @JvmStatic
        fun focusFirstItem(fragment: TvSeriesFragment) {
            fragment.recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        /** After a back-scroll: the first card, else the first category. */
        @JvmStatic
        fun focusFirstItemAfterLayout(fragment: TvSeriesFragment) {
            // Same fallback as in onBackPressed: first card if present, else first category row.
            val firstItem = fragment.recycler.layoutManager?.findViewByPosition(0)
            if (firstItem != null) firstItem.requestFocus()
            else fragment.categoriesList.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        /**
         * All five span entry points delegate directly, so computeAndApplySpan's early returns
         * apply to each.
         */
        @JvmStatic
        fun applySpanOnLayout(fragment: TvSeriesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun applySpanOnResize(fragment: TvSeriesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun relayoutOnChanged(fragment: TvSeriesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun relayoutOnItemInserted(fragment: TvSeriesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        @JvmStatic
        fun relayoutOnItemRemoved(fragment: TvSeriesFragment, layoutManager: GridLayoutManager) = fragment.computeAndApplySpan(layoutManager)

        /**
         * The view and the old and new bounds are ignored; only the current grid width matters.
         */
        @JvmStatic
        fun onLayoutChanged(
            fragment: TvSeriesFragment, layoutManager: GridLayoutManager, view: View,
            left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) = fragment.computeAndApplySpan(layoutManager)

        /**
         * Repeats the sort-button focus colouring, reading the fragment's currentOrder.
         */
        @JvmStatic
        fun onSortFocusChanged(order: String, fragment: TvSeriesFragment, view: View, hasFocus: Boolean) {
            val baseColor = if (order == fragment.currentOrder) 0xFFFFFFFF.toInt() else 0xFFB0B0B0.toInt()
            (view as TextView).setTextColor(if (hasFocus) 0xFFF9D45A.toInt() else baseColor)
        }

        @JvmStatic
        fun onSortSelected(order: String, fragment: TvSeriesFragment, items: List<*>, view: View) {
            // items must really hold Pair<TextView?, String> elements; anything else fails with
            // ClassCastException when applySortSelection destructures them.
            @Suppress("UNCHECKED_CAST")
            fragment.applySortSelection(items as List<Pair<TextView?, String>>, order)
        }
    }
}
