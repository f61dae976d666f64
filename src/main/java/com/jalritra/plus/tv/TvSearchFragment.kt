/*
 * Drives a TV search screen where a text field and type and category spinners feed paged queries
 * to SearchContentsRepository, and the pages fill a six-column grid that asks for more as the user
 * nears its end. The mode read from VodSourceConfig chooses the Xtream or the other search call,
 * and it also decides how the category spinner is filled: from the genres of loaded VOD items, or
 * from TMDB movie and TV genre names. performSearch resets state and requests page 0, and
 * scrolling then calls loadMoreItems. Both paths share searchGeneration and loadingMore, which
 * drop stale replies and allow one pending page at a time.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.genres.TmdbApi
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.SearchContentsRepository
import com.jalritra.plus.repository.VodRepository
import com.jalritra.plus.repository.VodSourceConfig
import java.text.Normalizer
import java.util.Locale
import java.util.regex.Pattern

/**
 * As a TvBackHandler, this fragment gets first say on back presses through onBackPressed.
 */
class TvSearchFragment : Fragment(), TvBackHandler {

    /**
     * The normalized query of the current search. When it is empty, no search is active, and both
     * loadMoreItems and the spinner listener do nothing.
     */
    private var lastQuery = ""
    /**
     * These filter labels are captured when a search starts, so later pages use the same filters
     * even if the spinners change afterwards. The defaults equal the label at position 0 of each
     * spinner.
     */
    private var lastType = "Ambos"
    private var lastCategory = "Todas"
    /**
     * Index of the next page to request. performSearch sets it to 0, the reply to page 0 sets it
     * to 1, and each non-empty later page adds one.
     */
    private var currentPage = 0
    /**
     * Total reported by the backend for the current search. A value of 0 means no total is known,
     * and then loadMoreItems does not use it to stop paging.
     */
    private var backendTotal = 0
    /**
     * Number of items asked for per page, for page 0 and for every later page.
     */
    private val pageSize = 20
    /** Bumped by each search, so a reply that answers an older one is dropped. */
    private var searchGeneration = 0
    /** True while a page is on its way, so repeated scroll callbacks ask for none twice. */
    private var loadingMore = false

    private lateinit var editSearch: EditText
    private lateinit var btnSearch: View
    /**
     * These are internal so that the spinner adapters can read each spinner's current selection
     * while they draw dropdown rows.
     */
    internal lateinit var spinnerType: Spinner
    internal lateinit var spinnerCategory: Spinner
    private lateinit var recycler: RecyclerView
    private lateinit var progress: View
    private lateinit var adapter: TvSearchGridAdapter
    /**
     * Every item returned by VodRepository in Xtream mode. In this class it is only used to derive
     * the category names.
     */
    private var allItems: List<ContentItem> = emptyList()
    /**
     * Items shown in the grid, across all loaded pages of the current search. Its size is compared
     * with backendTotal to stop paging.
     */
    private val displayedItems = mutableListOf<ContentItem>()

    /**
     * Gives every grid cell equal gaps. With includeEdge, the outer edges also get the full
     * spacing. For example, with 6 columns and spacing 24 px: column 0 gets left 24 and right 4,
     * column 1 gets left 20 and right 8, and column 5 gets left 4 and right 24, so each inner gap
     * adds up to 24.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

            val position =
                parent.getChildAdapterPosition(view)

            // The column is derived from the adapter position alone, which assumes every item
            // takes exactly one span.
            val column =
                position % spanCount

            if (includeEdge) {

                // The multiplication happens before the integer division, so the right gap of
                // column c and the left gap of column c+1 always add up to exactly spacing, with
                // no rounding loss.
                outRect.left =
                    spacing - column * spacing / spanCount

                outRect.right =
                    (column + 1) * spacing / spanCount

                // Only the first row gets a top gap, while every row gets a bottom gap, so rows
                // are separated by one spacing each.
                if (position < spanCount) {

                    outRect.top =
                        spacing
                }

                outRect.bottom =
                    spacing

            } else {

                // Without edges, the left gap of column c+1 is (c+1)*spacing/spanCount and the
                // right gap of column c is spacing minus that value. Each inner gap is therefore
                // spacing, and the outer columns get 0 at the sides.
                outRect.left =
                    column * spacing / spanCount

                outRect.right =
                    spacing - (column + 1) *
                            spacing / spanCount

                // Rows after the first take a top gap, and the first row sits flush with the top.
                if (position >= spanCount) {

                    outRect.top =
                        spacing
                }
            }
        }
    }

    /**
     * Returns false, leaving back to the caller, when the view is not created yet or the grid is
     * already at its top. Otherwise it consumes the press by scrolling to the first item and then
     * moving focus back to the search field.
     */
    override fun onBackPressed(): Boolean {
        if (!::recycler.isInitialized || !recycler.canScrollVertically(-1)) return false

        recycler.smoothScrollToPosition(0)
        // Posted, so the focus change runs on a later pass of the UI message queue, after the
        // scroll has been started.
        recycler.post { restoreSearchFocus() }
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(
        R.layout.fragment_tv_search,
        container,
        false
    )

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(
            view,
            savedInstanceState
        )

        editSearch = view.findViewById(R.id.tv_edit_search)
        btnSearch = view.findViewById(R.id.tv_btn_search)
        spinnerType = view.findViewById(R.id.tv_spinner_type)
        spinnerCategory = view.findViewById(R.id.tv_spinner_category)
        recycler = view.findViewById(R.id.tv_recycler_results)
        progress = view.findViewById(R.id.tv_progress_loading)

        // A click on a grid item opens the detail screen for that item.
        adapter = TvSearchGridAdapter { item ->
            openContentDetails(item)
        }

        // Six columns, matching the spanCount given to the decoration below. Changing one without
        // the other misplaces the gaps.
        recycler.layoutManager =
            GridLayoutManager(
                requireContext(),
                6
            )

        recycler.adapter = adapter

        // 12 dp converted to pixels and truncated. At density 2.0 this gives 24 px.
        val spacing =
            (12 * resources.displayMetrics.density)
                .toInt()

        recycler.addItemDecoration(
            GridSpacingItemDecoration(
                6,
                spacing,
                true
            )
        )

        // ================================
        // SCROLL INFINITO
        // ================================

        recycler.addOnScrollListener(
            object :
                RecyclerView.OnScrollListener() {

                // This runs on every scroll step, so loadMoreItems must skip the call when a page
                // is already pending or all items are loaded.
                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {

                    val manager =
                        recyclerView.layoutManager
                                as GridLayoutManager

                    val total =
                        manager.itemCount

                    val lastVisible =
                        manager
                            .findLastVisibleItemPosition()

                    // Carrega quando faltam
                    // 5 itens para o fim
                    if (
                        lastVisible >=
                        total - 5
                    ) {

                        // The call fires once the last visible position is within 5 of the item
                        // count. For example, with 40 items any lastVisible of 35 or more triggers
                        // it, and with fewer than 5 items the condition holds at any position.
                        loadMoreItems()
                    }
                }
            }
        )

        // ================================
        // TIPOS
        // ================================

        val typesList =
            listOf(
                "Ambos",
                "Filme",
                "Série"
            )

        // Positions follow typesList, so position 0 is "Ambos", the same as lastType's default.
        spinnerType.adapter =
            TypesAdapter(
                typesList,
                this,
                requireContext(),
                R.layout.spinner_item
            ).apply {

                setDropDownViewResource(
                    R.layout.spinner_dropdown_item
                )
            }

        // ================================
        // CATEGORIAS INICIAIS
        // ================================

        if (
            VodSourceConfig.read(
                requireContext()
            ).mode ==
            VodSourceConfig.Mode.XTREAM
        ) {

            // Xtream mode derives the category list from the genres of all loaded VOD items. Every
            // other mode uses TMDB genre names.
            VodRepository.getContents(
                requireContext()
            ) { list ->

                onItemsLoadedForCategories(list)
            }

        } else {

            // Movie genres are fetched first, and their callback then asks for TV genres, so the
            // two requests run one after the other.
            TmdbApi.fetchMovieGenres { movieGenres ->

                onMovieGenresLoaded(movieGenres)
            }
        }

        // ================================
        // BUSCA
        // ================================

        btnSearch.setOnClickListener {
            // The button and the keyboard action both go through performSearch.
            onSearchClicked()
        }

        // Any editor action starts a search and is reported as handled, whatever its id or key
        // event.
        editSearch.setOnEditorActionListener { _, _, _ ->

            performSearch()

            true
        }

        // ================================
        // FILTROS
        // ================================

        val listener =
            object :
                android.widget
                .AdapterView.OnItemSelectedListener {

                // One listener serves both spinners. These flags, one per spinner, swallow the
                // first selection callback each spinner delivers, such as the one for its initial
                // selection, so setting up the spinners does not start a search.
                private var initialType = true
                private var initialCategory = true

                override fun onItemSelected(
                    parent:
                    android.widget
                    .AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // The spinners are told apart by view id. A parent with neither id falls
                    // through to the search below.
                    if (
                        parent?.id ==
                        R.id.tv_spinner_type
                    ) {

                        if (initialType) {

                            initialType = false

                            return
                        }

                    } else if (
                        parent?.id ==
                        R.id.tv_spinner_category
                    ) {

                        if (initialCategory) {

                            initialCategory =
                                false

                            return
                        }
                    }

                    // Changing a filter re-runs the search with the new spinner values, but only
                    // once a non-empty query has been searched.
                    if (lastQuery.isNotEmpty()) {

                        performSearch()
                    }
                }

                override fun onNothingSelected(
                    parent:
                    android.widget
                    .AdapterView<*>?
                ) {
                }
            }

        spinnerType.onItemSelectedListener =
            listener

        spinnerCategory.onItemSelectedListener =
            listener

        editSearch.isFocusableInTouchMode = true

        // Focus is asked for now, and again from a posted task that runs after this setup returns.
        editSearch.requestFocus()

        editSearch.post {
            focusSearchField()
        }
    }

    // ================================
    // CATEGORIAS TMDB
    // ================================

    private fun onMovieGenresLoaded(
        movieGenres: Map<Int, String>
    ) {

        // The movie genres are carried into the TV callback, so onGenresLoaded receives both maps
        // together.
        TmdbApi.fetchTvGenres { tvGenres ->

            onGenresLoaded(
                movieGenres,
                tvGenres
            )
        }
    }

    private fun onGenresLoaded(
        movieGenres: Map<Int, String>,
        tvGenres: Map<Int, String>
    ) {

        // Names from both maps are deduplicated by their text, keeping first appearance. For
        // example, movie {1:"A", 2:"B"} and TV {2:"B", 3:"C"} give [A, B, C]. Ids are dropped, so
        // two ids with the same name count once.
        val combinedGenres =
            (
                    movieGenres.values +
                            tvGenres.values
                    )
                .distinct()

        // The callback may arrive off the UI thread, so the spinner is only touched through
        // runOnUiThread. Nothing happens if the fragment no longer has an activity.
        activity?.runOnUiThread {

            populateCategorySpinnerFromGenres(
                combinedGenres
            )
        }
    }

    private fun populateCategorySpinnerFromGenres(
        genres: List<String>
    ) {

        // "Todas" is always at position 0, ahead of the genres, matching lastCategory's default.
        // The spinner's adapter is replaced as a whole each time this runs.
        val genreList =
            mutableListOf("Todas")
                .apply {
                    addAll(genres)
                }

        spinnerCategory.adapter =
            CategoriesFromGenresAdapter(
                genreList,
                this,
                requireContext(),
                R.layout.spinner_item
            ).apply {

                setDropDownViewResource(
                    R.layout.spinner_dropdown_item
                )
            }
    }

    // ================================
    // CATEGORIAS XTREAM
    // ================================

    private fun onItemsLoadedForCategories(
        items: List<ContentItem>?
    ) {

        // A null list is treated as empty, which leaves only the "Todas" entry in the spinner.
        allItems =
            items ?: emptyList()

        val categories =
            mutableListOf<String>()

        // Items whose genres are null add nothing.
        allItems.forEach { item ->

            categories.addAll(
                item.genres
                    ?: emptyList()
            )
        }

        // Names are trimmed, blanks are dropped, and duplicates are removed by exact text in
        // first-seen order. For example, [" Drama", "Drama ", "", "drama"] becomes ["Drama",
        // "drama"].
        val uniqueCategories =
            categories
                .map { it.trim() }
                .filter {
                    it.isNotBlank()
                }
                .distinct()

        // This uses the same hand-off to the UI thread as the TMDB genres.
        activity?.runOnUiThread {

            populateCategorySpinnerFromItems(
                uniqueCategories
            )
        }
    }

    private fun populateCategorySpinnerFromItems(
        cats: List<String>
    ) {

        // Same layout as the genre list: "Todas" first, then the categories in their derived
        // order.
        val categoryList =
            mutableListOf("Todas")
                .apply {
                    addAll(cats)
                }

        spinnerCategory.adapter =
            CategoriesFromItemsAdapter(
                categoryList,
                this,
                requireContext(),
                R.layout.spinner_item
            ).apply {

                setDropDownViewResource(
                    R.layout.spinner_dropdown_item
                )
            }
    }

    // ================================
    // BUSCA
    // ================================

    private fun performSearch() {

        // The query is normalized before use, so "Ação!" is stored and sent as "acao".
        val query =
            normalizeText(
                editSearch.text?.toString()
            )

        // Spinner labels are sent as shown. A spinner with nothing selected gives an empty string.
        val type =
            spinnerType.selectedItem
                ?.toString()
                ?: ""

        val category =
            spinnerCategory.selectedItem
                ?.toString()
                ?: ""

        // Replies still on their way for the previous search are dropped, and no further page is
        // asked for until page 0 has answered.
        val generation = ++searchGeneration

        // Set before any request, so scroll callbacks made while page 0 is pending cannot ask for
        // page 1.
        loadingMore = true

        progress.visibility =
            View.VISIBLE

        // All four inputs stay disabled until results or an error arrive, and enableSearchControls
        // turns them back on.
        btnSearch.isEnabled =
            false

        spinnerType.isEnabled =
            false

        spinnerCategory.isEnabled =
            false

        editSearch.isEnabled =
            false

        // ================================
        // SEM BUSCA
        // ================================

        if (query.isEmpty()) {

            // An empty query, or one that normalizes to nothing such as "!!!", clears the grid
            // without sending a request. loadingMore stays set, but loadMoreItems returns earlier
            // because lastQuery is empty, and the next search clears the flag when its page 0
            // reply arrives.
            displayedItems.clear()

            backendTotal = 0

            lastQuery = ""

            adapter.setItems(
                emptyList()
            )

            progress.visibility =
                View.GONE

            enableSearchControls()

            return
        }

        // ================================
        // SALVA FILTROS
        // ================================

        lastQuery = query
        lastType = type
        lastCategory = category

        // Paging restarts here: the page 0 reply replaces the list and sets currentPage to 1.
        currentPage = 0

        displayedItems.clear()

        backendTotal = 0

        if (
            VodSourceConfig.read(
                requireContext()
            ).mode ==
            VodSourceConfig.Mode.XTREAM
        ) {

            // Xtream mode uses its own repository call and handlers. The rest of this method
            // covers the other mode.
            SearchContentsRepository.searchXtream(
                context =
                    requireContext(),

                query =
                    lastQuery,

                type =
                    lastType,

                category =
                    lastCategory,

                page = 0,

                pageSize =
                    pageSize,

                onDone =
                    { result ->

                        activity?.runOnUiThread {
                            // The check runs on the UI thread, where searchGeneration is changed,
                            // so a reply that arrives after a newer search has started is ignored.
                            if (generation == searchGeneration) onXtreamSearchResults(result)
                        }
                    },

                onError =
                    { error ->

                        onXtreamSearchFailed(
                            error
                        )
                    }
            )

            return
        }

        SearchContentsRepository.search(
            context =
                requireContext(),

            query =
                lastQuery,

            type =
                lastType,

            category =
                lastCategory,

            page = 0,

            pageSize =
                pageSize,

            onDone =
                { result ->

                    activity?.runOnUiThread {
                        // The same generation check as the Xtream branch, applied to the other
                        // mode's reply.
                        if (generation == searchGeneration) onSearchResults(result)
                    }
                },

            onError =
                { error ->

                    onSearchFailed(
                        error
                    )
                }
        )
    }

    /**
     * Re-enables the four inputs disabled by performSearch. It is called on each path that ends a
     * page 0 request: an empty query, results and errors.
     */
    private fun enableSearchControls() {

        btnSearch.isEnabled =
            true

        spinnerType.isEnabled =
            true

        spinnerCategory.isEnabled =
            true

        editSearch.isEnabled =
            true
    }

    // ================================
    // RESULTADOS
    // ================================

    private fun onSearchResults(
        result:
        SearchContentsRepository.Result
    ) {

        // When this is reached from the generation check, it is already on the UI thread, so
        // runOnUiThread runs the block at once.
        activity?.runOnUiThread {

            // Page 0 replaces whatever was shown and frees paging for page 1. backendTotal then
            // limits how far loadMoreItems goes.
            loadingMore = false

            backendTotal =
                result.total

            displayedItems.clear()

            displayedItems.addAll(
                result.items
            )

            adapter.setItems(
                displayedItems
            )

            progress.visibility =
                View.GONE

            enableSearchControls()

            currentPage = 1

            // Focus moves to the first result so that remote navigation starts in the grid.
            focusFirstResult()
        }
    }

    private fun onXtreamSearchResults(
        result:
        SearchContentsRepository.Result
    ) {

        // Xtream results are shown in the same way as the other mode's results.
        onSearchResults(
            result
        )
    }

    // ================================
    // ERROS
    // ================================

    private fun onSearchFailed(
        error: Throwable
    ) {

        // Frees paging, re-enables the inputs and shows the error's message in a long toast. The
        // grid itself is not updated.
        activity?.runOnUiThread {

            loadingMore = false

            progress.visibility =
                View.GONE

            enableSearchControls()

            Toast.makeText(
                requireContext(),
                "Erro na busca: " +
                        error.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun onXtreamSearchFailed(
        error: Throwable
    ) {

        // Same handling as onSearchFailed, with an Xtream prefix on the message.
        activity?.runOnUiThread {

            loadingMore = false

            progress.visibility =
                View.GONE

            enableSearchControls()

            Toast.makeText(
                requireContext(),
                "Erro na busca Xtream: " +
                        error.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    // ================================
    // PAGINAÇÃO
    // ================================

    private fun loadMoreItems(
        reset: Boolean =
            false
    ) {

        // With reset, the list is emptied and paging starts again from page 0 before the usual
        // checks.
        if (reset) {

            currentPage = 0

            displayedItems.clear()
        }

        // With no active search there is nothing to page.
        if (lastQuery.isEmpty()) {
            return
        }

        // Evita repetição
        if (
            backendTotal > 0 &&
            displayedItems.size >=
            backendTotal
        ) {
            // Paging stops once every reported item is shown. For example, with total 45 and
            // pageSize 20, pages 0, 1 and 2 bring 20, 20 and 5 items, and after the third page the
            // size 45 reaches the total. With a total of 0, this check never stops paging.
            return
        }

        // A page, or the page 0 of a search, is already pending.
        if (loadingMore) {
            return
        }

        loadingMore = true

        // The generation at request time ties the reply to this search, so pageDone and onSuccess
        // can ignore it once a newer search has begun.
        val generation = searchGeneration

        // Frees the next request, unless a newer search has started since.
        val pageDone: () -> Unit = {
            activity?.runOnUiThread { if (generation == searchGeneration) loadingMore = false }
        }

        // This is shared by both modes' calls below.
        val onSuccess =
            { result:
              SearchContentsRepository.Result ->

                if (result.items.isEmpty()) {

                    // An empty page only frees the next request. currentPage does not advance, so
                    // a later scroll asks for the same page again.
                    pageDone()
                }

                if (
                    result.items
                        .isNotEmpty()
                ) {

                    // The results are applied on the UI thread, where displayedItems and the
                    // adapter are changed.
                    activity?.runOnUiThread {

                        // A page that answers an older search is dropped.
                        if (generation != searchGeneration) return@runOnUiThread

                        loadingMore = false

                        // The total is refreshed from every page that brings items.
                        backendTotal =
                            result.total

                        val oldSize =
                            displayedItems.size

                        displayedItems.addAll(
                            result.items
                        )

                        // If the list was empty, for example after a reset, the whole list is set.
                        // Otherwise only the new page is appended to the adapter.
                        if (
                            oldSize == 0
                        ) {

                            adapter.setItems(
                                displayedItems
                            )

                        } else {

                            adapter.appendItems(
                                result.items
                            )
                        }

                        // The page counter advances only after a non-empty page has been applied.
                        currentPage++
                    }
                }
            }

        // A failed page only frees the next request, so the same page is asked for again on a
        // later scroll.
        val onError =
            { _: Throwable ->

                pageDone()
            }

        // The mode is read on each call. Both branches send the saved filters and the current
        // page.
        if (
            VodSourceConfig.read(
                requireContext()
            ).mode ==
            VodSourceConfig.Mode.XTREAM
        ) {

            SearchContentsRepository
                .searchXtream(

                    context =
                        requireContext(),

                    query =
                        lastQuery,

                    type =
                        lastType,

                    category =
                        lastCategory,

                    page =
                        currentPage,

                    pageSize =
                        pageSize,

                    onDone =
                        onSuccess,

                    onError =
                        onError
                )

        } else {

            SearchContentsRepository
                .search(

                    context =
                        requireContext(),

                    query =
                        lastQuery,

                    type =
                        lastType,

                    category =
                        lastCategory,

                    page =
                        currentPage,

                    pageSize =
                        pageSize,

                    onDone =
                        onSuccess,

                    onError =
                        onError
                )
        }
    }

    // ================================
    // NORMALIZAÇÃO
    // ================================

    private fun normalizeText(
        s: String?
    ): String {

        // NFD splits accented letters into a base letter plus combining marks, so the next step
        // can drop the marks. For example, "Ação: O Filme!" becomes "Acao: O Filme!", then "Acao
        // O Filme ", then "Acao O Filme ", and finally "acao o filme". A null input gives "".
        var text =
            Normalizer.normalize(
                s ?: "",
                Normalizer.Form.NFD
            )

        text =
            Pattern
                .compile(
                    "\\p{InCombiningDiacriticalMarks}+"
                )
                .matcher(text)
                .replaceAll("")

        // \p{Punct} matches only ASCII punctuation. The next pattern turns every other run of
        // non-letter, non-digit characters into one space.
        text =
            Pattern
                .compile(
                    "[\\p{Punct}]"
                )
                .matcher(text)
                .replaceAll(" ")

        text =
            Pattern
                .compile(
                    "[^\\p{L}\\p{N}]+"
                )
                .matcher(text)
                .replaceAll(" ")

        // Locale.ROOT keeps the lowercasing independent of the device language.
        text =
            text
                .lowercase(
                    Locale.ROOT
                )
                .trim()

        text =
            Pattern
                .compile("\\s+")
                .matcher(text)
                .replaceAll(" ")

        return text
    }

    // ================================
    // CLIQUE
    // ================================

    private fun onSearchClicked() {
        performSearch()
    }

    // ================================
    // ABRIR DETALHES
    // ================================

    private fun openContentDetails(
        item: ContentItem
    ) {

        // Only "tv" and "series", in any letter case, open the series screen. Any other type,
        // including an empty one, opens the movie screen.
        val isSeries =
            item.type.lowercase() ==
                    "tv" ||
                    item.type.lowercase() ==
                    "series"

        // The activity class is looked up by its name at run time through Class.forName.
        val activityClassName =

            if (isSeries) {

                "com.jalritra.plus.tv.TvSeriesDetailsActivity"

            } else {

                "com.jalritra.plus.tv.TvMovieDetailsActivity"
            }

        Intent(
            requireContext(),
            Class.forName(
                activityClassName
            )
        ).apply {

            // The detail screen receives the item itself and a type normalized to "series" or
            // "movie".
            putExtra(
                "content_item",
                item
            )

            putExtra(
                "content_type",
                if (isSeries) {
                    "series"
                } else {
                    "movie"
                }
            )

        }.also {
            startActivity(it)
        }
    }

    // ================================
    // FOCO
    // ================================

    private fun focusFirstResult() {

        // With no results there is nothing to focus.
        if (
            displayedItems.isEmpty()
        ) {
            return
        }

        // The grid scrolls first and the focus request is posted, so the row at position 0 can
        // have a view holder by then. If there is no holder, focus stays where it is.
        recycler.scrollToPosition(0)

        recycler.post {
            focusFirstResultView()
        }
    }

    private fun focusFirstResultView() {

        val holder =
            recycler
                .findViewHolderForAdapterPosition(
                    0
                )

        holder?.itemView?.requestFocus()
    }

    private fun focusSearchField() {
        editSearch.requestFocus()
    }

    private fun restoreSearchFocus() {
        // Guarded so that a call made before onViewCreated has set the field does nothing.
        if (::editSearch.isInitialized) {
            editSearch.requestFocus()
        }
    }

    /**
     * Each forwarder passes its arguments to the instance method with the matching role. The ones
     * typed Any return Unit after the call.
     */
    companion object {
        // Static entry points of the merged lambda classes (TvSearchFunction, TvSearchResultTask,
        // TvSearchErrorTask, TvSearchListTask, TvSearchRunTask, TvEditorActionListener,
        // TvClickHandler, TvMultiHandler).

        @JvmStatic
        fun focusSearchField(fragment: TvSearchFragment) = fragment.focusSearchField()

        @JvmStatic
        fun restoreSearchFocus(fragment: TvSearchFragment) = fragment.restoreSearchFocus()

        @JvmStatic
        fun focusFirstResultView(fragment: TvSearchFragment) = fragment.focusFirstResultView()

        @JvmStatic
        fun onSearchClicked(fragment: TvSearchFragment, view: View) = fragment.onSearchClicked()

        /**
         * The view, action id and key event are ignored. A search always runs, and the action
         * counts as handled.
         */
        @JvmStatic
        fun onSearchEditorAction(fragment: TvSearchFragment, view: android.widget.TextView, actionId: Int, event: android.view.KeyEvent?): Boolean {
            fragment.performSearch()
            return true
        }

        @JvmStatic
        fun onSearchResults(fragment: TvSearchFragment, result: SearchContentsRepository.Result): Any {
            fragment.onSearchResults(result)
            return Unit
        }

        @JvmStatic
        fun onXtreamSearchResults(fragment: TvSearchFragment, result: SearchContentsRepository.Result): Any {
            fragment.onXtreamSearchResults(result)
            return Unit
        }

        @JvmStatic
        fun applySearchResults(fragment: TvSearchFragment, result: SearchContentsRepository.Result) = fragment.onSearchResults(result)

        @JvmStatic
        fun applyXtreamSearchResults(fragment: TvSearchFragment, result: SearchContentsRepository.Result) = fragment.onXtreamSearchResults(result)

        @JvmStatic
        fun onSearchFailed(fragment: TvSearchFragment, error: Throwable): Any {
            fragment.onSearchFailed(error)
            return Unit
        }

        @JvmStatic
        fun onXtreamSearchFailed(fragment: TvSearchFragment, error: Throwable): Any {
            fragment.onXtreamSearchFailed(error)
            return Unit
        }

        @JvmStatic
        fun showSearchError(fragment: TvSearchFragment, error: Throwable) = fragment.onSearchFailed(error)

        @JvmStatic
        fun showXtreamSearchError(fragment: TvSearchFragment, error: Throwable) = fragment.onXtreamSearchFailed(error)

        /** A further page arrived: its items are appended (or set when nothing is shown yet). */
        @JvmStatic
        fun appendSearchPageItems(fragment: TvSearchFragment, result: SearchContentsRepository.Result) {
            // An empty page changes nothing, not even currentPage.
            if (result.items.isEmpty()) return
            fragment.backendTotal = result.total
            val oldSize = fragment.displayedItems.size
            fragment.displayedItems.addAll(result.items)
            // As in loadMoreItems, the first non-empty page sets the whole list, and later pages
            // append only their new items.
            if (oldSize == 0) fragment.adapter.setItems(fragment.displayedItems) else fragment.adapter.appendItems(result.items)
            fragment.currentPage++
        }

        @JvmStatic
        fun appendLoadedItems(fragment: TvSearchFragment, result: SearchContentsRepository.Result) = appendSearchPageItems(fragment, result)

        @JvmStatic
        fun onPageLoaded(fragment: TvSearchFragment, result: SearchContentsRepository.Result): Any {
            // Posts a TvSearchResultTask to the UI thread. onPageLoaded and onXtreamPageLoaded
            // differ only in the int they pass, and neither posts anything without an activity.
            fragment.activity?.runOnUiThread(TvSearchResultTask(fragment, result, 2))
            return Unit
        }

        @JvmStatic
        fun onXtreamPageLoaded(fragment: TvSearchFragment, result: SearchContentsRepository.Result): Any {
            fragment.activity?.runOnUiThread(TvSearchResultTask(fragment, result, 1))
            return Unit
        }

        @JvmStatic
        fun openContentDetails(fragment: TvSearchFragment, item: ContentItem): Any {
            fragment.openContentDetails(item)
            return Unit
        }

        @JvmStatic
        fun onItemsLoadedForCategories(fragment: TvSearchFragment, items: List<ContentItem>?): Any {
            fragment.onItemsLoadedForCategories(items)
            return Unit
        }

        @JvmStatic
        fun onMovieGenresLoaded(fragment: TvSearchFragment, movieGenres: Map<Int, String>): Any {
            fragment.onMovieGenresLoaded(movieGenres)
            return Unit
        }

        @JvmStatic
        fun onGenresLoaded(movieGenres: Map<Int, String>, fragment: TvSearchFragment, tvGenres: Map<Int, String>): Any {
            fragment.onGenresLoaded(movieGenres, tvGenres)
            return Unit
        }

        @JvmStatic
        fun populateCategorySpinnerFromGenres(fragment: TvSearchFragment, genres: List<String>) = fragment.populateCategorySpinnerFromGenres(genres)

        @JvmStatic
        fun populateCategorySpinnerFromItems(fragment: TvSearchFragment, categories: List<String>) = fragment.populateCategorySpinnerFromItems(categories)
    }
}
