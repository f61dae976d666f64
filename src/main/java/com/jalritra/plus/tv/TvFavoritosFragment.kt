/*
 * Shows the user's favourite movies and series in a seven-column grid, with chips that narrow it
 * to movies or series. onViewCreated merges local favourites with the cached list, deduplicating
 * by keyFor, and shows them at once. It then fills in images for entries that have neither poster
 * nor backdrop. When the cache is empty and a user is signed in, it also rebuilds the list from
 * the account document in Firestore. Both async paths count outstanding callbacks; on the last one
 * they write the list as JSON to the "favorites_cache" preferences, replace favoritesAll and rerun
 * the filter, so favoritesAll, favoritesFiltered and the selected filter are state shared by
 * several closures. The companion's static entry points repeat the same filtering, rehydration and
 * account-merge steps over lists and Ref holders passed in as arguments.
 */
package com.jalritra.plus.tv

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import java.util.Locale
import app.feed.FavoritesAdapter as ContentAdapter
import app.ads2.FavoritesStore
import helpers.TextReaders
import app.genres.TmdbApi
import kotlin.jvm.internal.Ref
import app.feed.FavoritesAdapter

/**
 * As a TvBackHandler, onBackPressed returns true only when it used the back press itself, by
 * scrolling the grid back to the top.
 */
class TvFavoritosFragment : Fragment(R.layout.fragment_tv_favoritos), TvBackHandler {

    /**
     * Assigned in onViewCreated; onBackPressed checks isInitialized because a back press can
     * arrive before the view exists, while updateEmptyState and focusFirstItem read it directly.
     */
    private lateinit var recyclerFavoritos: RecyclerView

    private fun keyFor(item: ContentItem): String {
        val link = item.viewingLink.trim()
        // The prefix test ignores case, but the link goes into the key unchanged, so two links
        // that differ only in case give two keys.
        if (link.isNotBlank() && link.startsWith("xtream://", ignoreCase = true)) return "v:$link"
        val t = item.type.trim().lowercase(Locale.ROOT).ifBlank { "movie" }
        return "t:$t:id:${item.tmdbId}"
    }

    /**
     * Keeps the first entry for each keyFor value and keeps input order. With fromStore +
     * fromCache, the store's copy wins over the cached one; empty input gives an empty list.
     */
    private fun mergeUnique(items: List<ContentItem>): MutableList<ContentItem> {
        val seen = HashSet<String>(items.size)
        val out = ArrayList<ContentItem>(items.size)
        for (it in items) {
            // HashSet.add returns false for a key already seen, so later duplicates are skipped.
            if (seen.add(keyFor(it))) out.add(it)
        }
        return out
    }

    /**
     * Treats null, empty, whitespace-only and the literal text "null" in any case as no path, e.g.
     * " NULL " is invalid.
     */
    private fun isInvalidPath(path: String?): Boolean {
        val p = path?.trim().orEmpty()
        return p.isEmpty() || p.equals("null", ignoreCase = true)
    }

    /**
     * One usable image is enough: an entry with only a backdrop is not sent for rehydration.
     */
    private fun hasAnyImage(item: ContentItem): Boolean {
        return !isInvalidPath(item.posterPath) || !isInvalidPath(item.backdropPath)
    }

    /**
     * Turns nullable fields into empty strings when a ContentItem is rebuilt from another one.
     */
    private fun safeStr(s: String?): String = s ?: ""

    /**
     * Order matters here: the grid and filter are set up and filled from local data first, then
     * image rehydration starts, and only after that is the account queried, so the screen is never
     * blank while network calls run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val textEmpty = view.findViewById<TextView>(R.id.textEmptyFavoritos)
        recyclerFavoritos = view.findViewById(R.id.recyclerFavoritos)

        // Looked up as nullable, so a layout without these chips just gets no filter listeners.
        val chipTodos = view.findViewById<Chip?>(R.id.chipTodos)
        val chipFilmes = view.findViewById<Chip?>(R.id.chipFilmes)
        val chipSeries = view.findViewById<Chip?>(R.id.chipSeries)

        val ctx = requireContext()
        
        // Fusionamos favoritos locales (FavoritesStore) con la caché (TextReaders)
        val fromStore = FavoritesStore.getFavorites(ctx)
        // Whether this cached list is empty also decides, further down, whether the account
        // document is read at all.
        val fromCache = TextReaders.loadFavorites(ctx)
        
        // Mostrar inmediatamente lo que tengamos
        val favoritesAll = mergeUnique(fromStore + fromCache)
        // favoritesFiltered is the list given to the adapter; every later change clears and
        // refills this same list and then notifies the adapter, instead of creating a new one.
        val favoritesFiltered = ArrayList(favoritesAll)

        // Configuración de Grilla de 7 columnas
        recyclerFavoritos.layoutManager = GridLayoutManager(requireContext(), 7)

        // Removes decorations already attached so only the one added below applies; each extra
        // spacing decoration would add its offsets again.
        while (recyclerFavoritos.itemDecorationCount > 0) {
            recyclerFavoritos.removeItemDecorationAt(0)
        }
        
        // Spacing entre elementos
        val spacingPx = (10 * resources.displayMetrics.density).toInt()
        // The span count must match the GridLayoutManager's 7 columns for the offsets to line up;
        // false means no outer margin around the grid.
        recyclerFavoritos.addItemDecoration(GridSpacingItemDecoration(7, spacingPx, false))

        val adapter = ContentAdapter(favoritesFiltered, AdapterCallback(this, 1))
        recyclerFavoritos.adapter = adapter

        // Mutable holder for the current filter ("all", "movie" or "series"), shared by
        // applyFilters and the chip listeners.
        val selectedFilter = Ref.ObjectRef<String>().apply { element = "all" }
        // Rebuilds favoritesFiltered from favoritesAll for the current filter; both async paths
        // call it after replacing favoritesAll.
        fun applyFilters() {
            favoritesFiltered.clear()
            val filtered = favoritesAll.filter {
                // Matching is exact and case-sensitive: "tv" counts as a series, while a type such
                // as "Movie" appears only under "all".
                when (selectedFilter.element) {
                    "movie" -> it.type == "movie"
                    "series" -> it.type == "series" || it.type == "tv"
                    else -> true
                }
            }
            favoritesFiltered.addAll(filtered)
            // Whole-list refresh, since the contents may have changed anywhere.
            adapter.notifyDataSetChanged()
            // Judged on the filtered list, so a filter with no matches shows the empty text even
            // when other favourites exist.
            updateEmptyState(favoritesFiltered, textEmpty)
        }

        // Each chip sets the kind first and then refilters, so applyFilters always reads the new
        // value.
        chipTodos?.setOnClickListener { selectedFilter.element = "all"; applyFilters() }
        chipFilmes?.setOnClickListener { selectedFilter.element = "movie"; applyFilters() }
        chipSeries?.setOnClickListener { selectedFilter.element = "series"; applyFilters() }
        // Matches the initial "all" value of selectedFilter.
        chipTodos?.isChecked = true

        // First render of the merged local favourites.
        applyFilters()

        // Recupera las imágenes de los favoritos que no tienen póster ni backdrop
        fun rehydrateMissingImagesIfNeeded() {
            // Only entries with a positive tmdbId, a non-blank type and no usable image are looked
            // up again.
            val missing = favoritesAll.filter {
                it.tmdbId > 0 && !it.type.isNullOrBlank() && !hasAnyImage(it)
            }
            if (missing.isEmpty()) return
            // Number of lookups still to come; each candidate's branch ends in exactly one
            // finishMaybe call made on the UI thread.
            var pending = missing.size
            // Replacements go into this copy; favoritesAll is left as it is until every lookup has
            // answered.
            val updated = favoritesAll.toMutableList()
            // Keys present when rehydration started, so entries added to favoritesAll meanwhile,
            // e.g. by the account load, can be kept at the end.
            val snapshotKeys = favoritesAll.map(::keyFor).toSet()

            fun finishMaybe() {
                // Pre-decrement: with 3 candidates the counter goes 2, 1, 0, and only the third
                // answer merges and saves.
                if (--pending <= 0) {
                    // Updated entries come first, so they win in mergeUnique over any newcomer
                    // with the same key.
                    val merged = mergeUnique(updated + favoritesAll.filter { keyFor(it) !in snapshotKeys })
                    val editor = requireContext()
                        .getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).edit()
                    // The whole merged list is stored as one Gson JSON string under
                    // "favorites_list"; apply() saves in the background.
                    editor.putString("favorites_list", Gson().toJson(merged))
                    editor.apply()
                    // favoritesAll is cleared and refilled in place because applyFilters and the
                    // other closures hold this same list.
                    favoritesAll.clear()
                    favoritesAll.addAll(merged)
                    applyFilters()
                }
            }

            for (original in missing) {
                // The repository copy is tried first; TMDB is only asked when it has no image
                // either.
                ContentsRepository.getByTmdbId(requireContext(), original.tmdbId, original.type.orEmpty()) { fetched ->
                    if (fetched != null && hasAnyImage(fetched)) {
                        // Posts to the UI thread because updated and pending are only changed
                        // there.
                        activity?.runOnUiThread {
                            // Finds the first entry with the same tmdbId and exact type; if two
                            // entries share both, only the first is replaced.
                            val index = updated.indexOfFirst {
                                it.tmdbId == original.tmdbId && it.type == original.type
                            }
                            if (index >= 0) {
                                updated[index] = fetched
                            }
                            finishMaybe()
                        }
                        // Stops here so the TMDB branch below does not run and call finishMaybe a
                        // second time.
                        return@getByTmdbId
                    }
                    val type = original.type.orEmpty().lowercase(Locale.ROOT)
                    // Only "movie" gets full movie details; every other type is treated as a
                    // series.
                    if (type.trim() == "movie") {
                        // Only the poster, title and overview from this callback are used.
                        TmdbApi.fetchMovieDetails(original.tmdbId) { posterPath, _, title, overview, _, _ ->
                            activity?.runOnUiThread {
                                val index = updated.indexOfFirst {
                                    it.tmdbId == original.tmdbId && it.type == original.type
                                }
                                if (index >= 0) {
                                    // The repository copy is preferred as a base even without
                                    // images, otherwise the stored original is used.
                                    val base = fetched ?: original
                                    // The TMDB poster is used only when it is a real path;
                                    // otherwise the base's poster is kept, which may still be
                                    // empty.
                                    val poster = if (!isInvalidPath(posterPath)) posterPath!! else safeStr(base.posterPath)
                                    updated[index] = ContentItem(
                                        safeStr(base.id),
                                        base.tmdbId,
                                        title ?: safeStr(base.title),
                                        overview ?: safeStr(base.overview),
                                        poster,
                                        safeStr(base.backdropPath),
                                        safeStr(base.type),
                                        safeStr(base.viewingLink),
                                        base.views,
                                        safeStr(base.addedAt),
                                        base.isPremium,
                                        base.isKids,
                                        base.Ano,
                                        base.genres,
                                        base.aliases
                                    )
                                }
                                finishMaybe()
                            }
                        }
                    } else {
                        // For series only a poster is fetched, so title and overview stay as
                        // stored.
                        TmdbApi.fetchPosterPath(original.tmdbId, "series") { posterPath ->
                            activity?.runOnUiThread {
                                val index = updated.indexOfFirst {
                                    it.tmdbId == original.tmdbId && it.type == original.type
                                }
                                if (index >= 0) {
                                    val base = fetched ?: original
                                    val poster = if (!isInvalidPath(posterPath)) posterPath!! else safeStr(base.posterPath)
                                    updated[index] = ContentItem(
                                        safeStr(base.id),
                                        base.tmdbId,
                                        safeStr(base.title),
                                        safeStr(base.overview),
                                        poster,
                                        safeStr(base.backdropPath),
                                        safeStr(base.type),
                                        safeStr(base.viewingLink),
                                        base.views,
                                        safeStr(base.addedAt),
                                        base.isPremium,
                                        base.isKids,
                                        base.Ano,
                                        base.genres,
                                        base.aliases
                                    )
                                }
                                finishMaybe()
                            }
                        }
                    }
                }
            }
        }

        // Runs in the background while the account lookup below starts.
        rehydrateMissingImagesIfNeeded()

        // With no signed-in user, only local and cached favourites are shown and the account step
        // is skipped.
        val user = FirebaseAuth.getInstance().currentUser ?: run {
            updateEmptyState(favoritesFiltered, textEmpty)
            return
        }

        // Solo consultamos la cuenta si no hay favoritos en caché
        if (fromCache.isEmpty()) {
            // Reads the users/{uid} document and expects a "data" map that holds a "favoritos"
            // list.
            val usersRef = FirebaseFirestore.getInstance().collection("users")
            usersRef.document(user.uid).get()
                .addOnSuccessListener { snapshot ->
                    val ctx = context ?: return@addOnSuccessListener
                    // Entries of "favoritos" that are not maps are dropped.
                    val data = snapshot.get("data") as? Map<*, *>
                    val favoritos = (data?.get("favoritos") as? List<*>)
                        ?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                    if (favoritos.isEmpty()) {
                        updateEmptyState(favoritesFiltered, textEmpty)
                        return@addOnSuccessListener
                    }

                    // "tipo:tmdbId" -> fecha de creación
                    val createdAtMap = favoritos.mapNotNull { entry ->
                        val type = (entry["type"] as? String)?.trim() ?: return@mapNotNull null
                        // Entries without a numeric tmdbId or a string type are left out; a
                        // missing createdAt becomes 0, which sorts last. For duplicate keys toMap
                        // keeps the last value.
                        val tmdbId = (entry["tmdbId"] as? Number)?.toInt() ?: return@mapNotNull null
                        val createdAt = (entry["createdAt"] as? Number)?.toLong() ?: 0L
                        "$type:$tmdbId" to createdAt
                    }.toMap()

                    // Same validity test as above; total is the number of completions maybeFinish
                    // waits for.
                    val valid = favoritos.filter {
                        (it["tmdbId"] as? Number)?.toInt() != null && it["type"] as? String != null
                    }
                    val total = valid.size
                    if (total == 0) {
                        updateEmptyState(favoritesFiltered, textEmpty)
                        return@addOnSuccessListener
                    }

                    val results = ArrayList<ContentItem>()
                    // results and done are only changed on the UI thread, either through
                    // runOnUiThread or directly in the success listener.
                    var done = 0

                    fun maybeFinish() {
                        // Returns until every valid entry has reported, including ones skipped for
                        // an unsupported type.
                        if (done != total) return
                        // Más recientes primero
                        if (results.size > 1) {
                            // Newest first, e.g. createdAt values 300, 100 and 200 give the order
                            // 300, 200, 100; the key uses the trimmed type, as createdAtMap does.
                            results.sortWith(compareByDescending { createdAtMap["${it.type}:${it.tmdbId}"] ?: 0L })
                        }
                        val editor = requireContext()
                            .getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).edit()
                        // Only the account results are cached, without the local store entries.
                        editor.putString("favorites_list", Gson().toJson(results))
                        editor.apply()
                        // FavoritesStore is read again here, so local favourites added during
                        // loading are kept and win on duplicate keys; any rehydrated entries
                        // already in favoritesAll are replaced by this list.
                        val merged = mergeUnique(FavoritesStore.getFavorites(requireContext()) + results)
                        favoritesAll.clear()
                        favoritesAll.addAll(merged)
                        applyFilters()
                    }

                    for (entry in valid) {
                        val tmdbId = (entry["tmdbId"] as? Number)?.toInt() ?: continue
                        // The type is trimmed, so " movie " is still handled as a movie.
                        val type = (entry["type"] as? String)?.trim() ?: ""
                        // Only exact "movie" and "series" are looked up; any other type, "tv"
                        // included, just counts as done and adds no item.
                        when (type) {
                            "movie" -> ContentsRepository.getByTmdbId(ctx, tmdbId, "movie") { item ->
                                val viewingLink = item?.viewingLink ?: ""
                                // TMDB title, overview and poster take priority, then the
                                // repository's values, then placeholders such as "Filme".
                                TmdbApi.fetchMovieDetails(tmdbId) { posterPath, _, title, overview, _, _ ->
                                    activity?.runOnUiThread {
                                        // The id is left empty, and the backdrop comes only from
                                        // the repository.
                                        results.add(
                                            ContentItem(
                                                "",
                                                tmdbId,
                                                title ?: item?.title ?: "Filme",
                                                overview ?: item?.overview ?: "",
                                                posterPath ?: item?.posterPath ?: "",
                                                item?.backdropPath ?: "",
                                                type,
                                                viewingLink,
                                                item?.views ?: 0,
                                                item?.addedAt ?: "",
                                                item?.isPremium ?: false,
                                                item?.isKids ?: false
                                            )
                                        )
                                        done++
                                        maybeFinish()
                                    }
                                }
                            }
                            "series" -> ContentsRepository.getByTmdbId(ctx, tmdbId, "series") { item ->
                                val viewingLink = item?.viewingLink ?: ""
                                // Two chained calls per series: details for title and overview,
                                // then the poster.
                                TmdbApi.fetchSeriesDetails(tmdbId) { _, title, overview, _, _ ->
                                    TmdbApi.fetchPosterPath(tmdbId, "series") { posterPath ->
                                        activity?.runOnUiThread {
                                            // With no viewing link from the repository, a link is
                                            // built from the tmdbId.
                                            val link = if (viewingLink.length > 0) viewingLink
                                            else "https://cdn2.catalog.example/tv/$tmdbId"
                                            results.add(
                                                ContentItem(
                                                    "",
                                                    tmdbId,
                                                    title ?: item?.title ?: "Série",
                                                    overview ?: item?.overview ?: "",
                                                    posterPath ?: item?.posterPath ?: "",
                                                    item?.backdropPath ?: "",
                                                    type,
                                                    link,
                                                    item?.views ?: 0,
                                                    item?.addedAt ?: "",
                                                    item?.isPremium ?: false,
                                                    item?.isKids ?: false
                                                )
                                            )
                                            done++
                                            maybeFinish()
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Unsupported types still count, otherwise done would never reach
                                // total.
                                done++
                                maybeFinish()
                            }
                        }
                    }
                }
                .addOnFailureListener {
                    // On failure the local favourites already shown stay, and only the empty state
                    // is refreshed.
                    updateEmptyState(favoritesFiltered, textEmpty)
                }
        } else {
            // A non-empty cache is trusted and the account is not read.
            updateEmptyState(favoritesFiltered, textEmpty)
        }
    }

    override fun onBackPressed(): Boolean {
        // Si podemos hacer scroll hacia arriba en el RecyclerView, lo hacemos y consumimos el evento
        if (::recyclerFavoritos.isInitialized && recyclerFavoritos.canScrollVertically(-1)) {
            // Jumps straight to the top instead of scrolling smoothly.
            recyclerFavoritos.scrollToPosition(0)
            // Posted so the focus request runs after layout has placed position 0;
            // findViewByPosition returns null before that.
            recyclerFavoritos.post {
                recyclerFavoritos.layoutManager?.findViewByPosition(0)?.requestFocus()
            }
            return true
        }
        // Si ya estamos arriba, no consumimos el evento
        return false
    }

    /**
     * Shows either the empty text or the grid, never both; textEmpty may be null.
     */
    private fun updateEmptyState(items: List<ContentItem>, textEmpty: TextView?) {
        if (items.isEmpty()) {
            textEmpty?.visibility = View.VISIBLE
            recyclerFavoritos.visibility = View.GONE
        } else {
            textEmpty?.visibility = View.GONE
            recyclerFavoritos.visibility = View.VISIBLE
        }
    }

    /**
     * "tv" opens the series screen with content_type "series"; any other type than movie, series
     * or tv opens nothing.
     */
    private fun openDetails(item: ContentItem) {
        if (item.type == "movie") {
            val intent = Intent(requireContext(), TvMovieDetailsActivity::class.java)
            intent.putExtra("content_type", "movie")
            intent.putExtra("content_item", item)
            startActivity(intent)
        } else if (item.type == "series" || item.type == "tv") {
            val intent = Intent(requireContext(), TvSeriesDetailsActivity::class.java)
            intent.putExtra("content_type", "series")
            intent.putExtra("content_item", item)
            startActivity(intent)
        }
    }

    companion object {
        // Static entry points of the merged lambda classes (AdapterCallback, SuccessDispatcher,
        // TvDispatchTask, TvFavorites* lambdas, MovieDetailsTask, OrderFailureCallback).

        @JvmStatic
        fun openDetailsForItem(fragment: TvFavoritosFragment, item: ContentItem): Any {
            // Returns Unit as Any for callers that expect a value back.
            fragment.openDetails(item)
            return Unit
        }

        @JvmStatic
        fun focusFirstItem(fragment: TvFavoritosFragment) {
            // Same focus step as onBackPressed, but without scrolling first.
            fragment.recyclerFavoritos.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        @JvmStatic
        fun acceptValue(callback: Function1<Any?, Any?>, value: Any?) {
            callback.invoke(value)
        }

        @JvmStatic
        fun onFavoritosLoadFailure(filtered: ArrayList<ContentItem>, empty: TextView, fragment: TvFavoritosFragment, e: Exception) {
            // The exception is not used; only the empty state is refreshed.
            fragment.updateEmptyState(filtered, empty)
        }

        /** Refills filtered from all for the filter kind held by ref ("all", "movie", "series"). */
        private fun refilter(fragment: TvFavoritosFragment, ref: Ref.ObjectRef<*>, filtered: List<*>, all: List<*>, adapter: FavoritesAdapter, empty: TextView?) {
            // A holder without a String falls back to "all".
            val kind = ref.element as? String ?: "all"
            @Suppress("UNCHECKED_CAST")
            val target = filtered as MutableList<ContentItem>
            target.clear()
            target.addAll(all.filterIsInstance<ContentItem>().filter {
                when (kind) {
                    "movie" -> it.type == "movie"
                    "series" -> it.type == "series" || it.type == "tv"
                    else -> true
                }
            })
            adapter.notifyDataSetChanged()
            fragment.updateEmptyState(target, empty)
        }

        private fun setKind(ref: Ref.ObjectRef<*>, kind: String) {
            @Suppress("UNCHECKED_CAST")
            (ref as Ref.ObjectRef<Any?>).element = kind
        }

        @JvmStatic
        fun onMovieFilterClick(ref: Ref.ObjectRef<*>, filtered: ArrayList<Any?>, all: List<Any?>, adapter: FavoritesAdapter, empty: TextView, fragment: TvFavoritosFragment, view: View) {
            // Sets the kind and refilters, as the chip listeners in onViewCreated do.
            setKind(ref, "movie"); refilter(fragment, ref, filtered, all, adapter, empty)
        }

        @JvmStatic
        fun onSeriesFilterClick(ref: Ref.ObjectRef<*>, filtered: ArrayList<Any?>, all: List<Any?>, adapter: FavoritesAdapter, empty: TextView, fragment: TvFavoritosFragment, view: View) {
            setKind(ref, "series"); refilter(fragment, ref, filtered, all, adapter, empty)
        }

        @JvmStatic
        fun onAllFilterClick(ref: Ref.ObjectRef<*>, filtered: ArrayList<Any?>, all: List<Any?>, adapter: FavoritesAdapter, empty: TextView, fragment: TvFavoritosFragment, view: View) {
            setKind(ref, "all"); refilter(fragment, ref, filtered, all, adapter, empty)
        }

        // --- Rehydration of favourites without images ---

        /** Replaces original in updated; after the last pending one the cache and grid are refreshed. */
        private fun replaceAndFinish(
            fragment: TvFavoritosFragment, updated: List<*>, original: ContentItem, replacement: ContentItem?, pending: Ref.IntRef,
            all: List<*>, filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView
        ): Any {
            @Suppress("UNCHECKED_CAST")
            val list = updated as MutableList<ContentItem>
            // A null replacement leaves the entry unchanged but still counts toward pending.
            val index = list.indexOfFirst { it.tmdbId == original.tmdbId && it.type == original.type }
            if (index >= 0 && replacement != null) list[index] = replacement
            // The last answer brings pending to 0 and triggers the save and refresh.
            if (--pending.element <= 0) {
                // If the fragment is detached, this returns after the counter is lowered, without
                // saving or refreshing.
                val ctx = fragment.context ?: return Unit
                ctx.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).edit()
                    .putString("favorites_list", Gson().toJson(list)).apply()
                @Suppress("UNCHECKED_CAST")
                val allList = all as MutableList<ContentItem>
                allList.clear()
                // all is replaced by the updated list alone; no key snapshot is kept here as in
                // finishMaybe.
                allList.addAll(list)
                refilter(fragment, ref, filtered, allList, adapter, empty)
            }
            return Unit
        }

        /**
         * Copies base and replaces title and overview when they are given; the poster is replaced
         * only when it is not blank or "null", e.g. " " keeps base's poster.
         */
        private fun withImage(base: ContentItem, posterPath: String?, title: String?, overview: String?): ContentItem =
            base.copy(
                title = title ?: base.title,
                overview = overview ?: base.overview,
                posterPath = if (posterPath.isNullOrBlank() || posterPath.equals("null", true)) base.posterPath else posterPath
            )

        /** The repository answered for original: use its copy when it has an image, else ask TMDB. */
        @JvmStatic
        fun onRehydrateItemLoaded(
            fragment: TvFavoritosFragment, original: ContentItem, updated: ArrayList<Any?>, pending: Ref.IntRef, all: List<Any?>,
            filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, fetched: ContentItem
        ): Any {
            // The repository copy already has an image, so it replaces the original directly.
            if (fragment.hasAnyImage(fetched)) {
                fragment.activity?.runOnUiThread { replaceAndFinish(fragment, updated, original, fetched, pending, all, filtered, adapter, ref, empty) }
                return Unit
            }
            val poster = TvFavoritesStringFunction(fragment, original, updated, pending, all, filtered, adapter, ref, empty, fetched)
            // Anything other than exactly "movie" is asked for as "series", and a null path is
            // passed on as an empty string.
            TmdbApi.fetchPosterPath(original.tmdbId, if (original.type == "movie") "movie" else "series") { p -> poster.invoke(p ?: "") }
            return Unit
        }

        /** Movie details from TMDB (poster, backdrop, title, overview, rating, date). */
        @JvmStatic
        fun onRehydrateTitleLoaded(
            fragment: TvFavoritosFragment, updated: List<Any?>, original: ContentItem, fetched: ContentItem, pending: Ref.IntRef,
            all: List<Any?>, filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView,
            posterPath: String, backdropPath: String, title: String, overview: String, rating: Double?, releaseDate: String
        ): Any {
            // The shared lists are only changed on the UI thread.
            fragment.activity?.runOnUiThread {
                replaceAndFinish(fragment, updated, original, withImage(fetched, posterPath, title, overview), pending, all, filtered, adapter, ref, empty)
            }
            return Unit
        }

        /** Series poster from TMDB; title and overview stay as stored. */
        @JvmStatic
        fun rehydrateWithPoster(
            fragment: TvFavoritosFragment, updated: List<Any?>, original: ContentItem, fetched: ContentItem, pending: Ref.IntRef,
            all: List<Any?>, filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, posterPath: String
        ): Any {
            fragment.activity?.runOnUiThread {
                // Null title and overview make withImage keep the stored values.
                replaceAndFinish(fragment, updated, original, withImage(fetched, posterPath, null, null), pending, all, filtered, adapter, ref, empty)
            }
            return Unit
        }

        @JvmStatic
        fun applyRehydratedItem(
            updated: List<*>, original: ContentItem, fetched: ContentItem, posterPath: String?, backdropPath: String?, overview: String?,
            pending: Ref.IntRef, fragment: TvFavoritosFragment, all: List<*>, filtered: List<*>, adapter: FavoritesAdapter,
            ref: Ref.ObjectRef<*>, empty: TextView
        ) {
            // The backdrop is replaced only when a non-blank one arrived.
            val item = withImage(fetched, posterPath, null, overview).let { if (backdropPath.isNullOrBlank()) it else it.copy(backdropPath = backdropPath) }
            replaceAndFinish(fragment, updated, original, item, pending, all, filtered, adapter, ref, empty)
        }

        // --- Favourites read from the account document ---

        /** One account favourite resolved; after the last one the results are cached and merged. */
        private fun addAccountFavorite(
            fragment: TvFavoritosFragment, results: List<*>, item: ContentItem, done: Ref.IntRef, total: Int,
            all: List<*>, createdAt: Map<String, Any?>, filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView
        ) {
            @Suppress("UNCHECKED_CAST")
            val res = results as MutableList<ContentItem>
            res.add(item)
            // Pre-increment, so completion is detected on the call that makes done equal total.
            if (++done.element != total) return
            // createdAt values may be of any type; anything that is not a Number sorts as 0, i.e.
            // last.
            if (res.size > 1) res.sortWith(compareByDescending { (createdAt["${it.type}:${it.tmdbId}"] as? Number)?.toLong() ?: 0L })
            // Detached fragment: the item is counted but nothing is saved or shown.
            val ctx = fragment.context ?: return
            ctx.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).edit().putString("favorites_list", Gson().toJson(res)).apply()
            @Suppress("UNCHECKED_CAST")
            val allList = all as MutableList<ContentItem>
            // Local store entries come first and win over account entries with the same key.
            val merged = fragment.mergeUnique(FavoritesStore.getFavorites(ctx) + res)
            allList.clear()
            allList.addAll(merged)
            refilter(fragment, ref, filtered, allList, adapter, empty)
        }

        /**
         * Priority for each field is the TMDB value, then the repository item, then a fallback;
         * the title fallback is "Filme" for movies and "Série" otherwise, and the id is always
         * empty.
         */
        private fun accountItem(tmdbId: Int, type: String, item: ContentItem?, title: String?, overview: String?, poster: String?, link: String): ContentItem =
            ContentItem(
                "", tmdbId, title ?: item?.title ?: (if (type == "movie") "Filme" else "Série"), overview ?: item?.overview ?: "",
                poster ?: item?.posterPath ?: "", item?.backdropPath ?: "", type, link, item?.views ?: 0, item?.addedAt ?: "",
                item?.isPremium ?: false, item?.isKids ?: false
            )

        @JvmStatic
        fun resolveMovieFavorite(
            tmdbId: Int, fragment: TvFavoritosFragment, results: ArrayList<Any?>, type: String, done: Ref.IntRef, total: Int,
            all: List<Any?>, createdAt: Map<String, Any?>, filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>,
            empty: TextView, item: ContentItem
        ): Any {
            fragment.activity?.runOnUiThread {
                // All TMDB values are null, so only repository values and placeholders are used.
                addAccountFavorite(fragment, results, accountItem(tmdbId, type, item, null, null, null, item.viewingLink), done, total, all, createdAt, filtered, adapter, ref, empty)
            }
            return Unit
        }

        @JvmStatic
        fun fetchSeriesDetails(
            tmdbId: Int, fragment: TvFavoritosFragment, results: ArrayList<Any?>, type: String, done: Ref.IntRef, total: Int,
            all: List<Any?>, createdAt: Map<String, Any?>, filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>,
            empty: TextView, item: ContentItem
        ): Any {
            // The same generated link as in onViewCreated when the repository item has none.
            val link = item.viewingLink.ifEmpty { "https://cdn2.catalog.example/tv/$tmdbId" }
            fragment.activity?.runOnUiThread {
                addAccountFavorite(fragment, results, accountItem(tmdbId, type, item, null, null, null, link), done, total, all, createdAt, filtered, adapter, ref, empty)
            }
            return Unit
        }

        /** Series details arrived (genres list, title, overview, poster, rating). */
        @JvmStatic
        fun fetchSeriesFavorite(
            tmdbId: Int, fragment: TvFavoritosFragment, link: String, all: List<Any?>, item: ContentItem, type: String,
            done: Ref.IntRef, total: Int, filtered: List<Any?>, createdAt: Map<String, Any?>, results: List<Any?>,
            adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView,
            genres: List<*>, title: String, overview: String, poster: String, rating: Double?
        ) {
            fragment.activity?.runOnUiThread {
                // An empty link falls back to the repository item's link.
                addAccountFavorite(fragment, results, accountItem(tmdbId, type, item, title, overview, poster, link.ifEmpty { item.viewingLink }), done, total, all, createdAt, filtered, adapter, ref, empty)
            }
        }

        /** Movie details arrived (poster, backdrop, title, overview, rating, date). */
        @JvmStatic
        fun postFavoriteToUi(
            fragment: TvFavoritosFragment, results: List<Any?>, tmdbId: Int, item: ContentItem, type: String, link: String,
            done: Ref.IntRef, total: Int, filtered: List<Any?>, createdAt: Map<String, Any?>, all: List<Any?>,
            adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView,
            posterPath: String, backdropPath: String, title: String, overview: String, rating: Double?, releaseDate: String
        ): Any {
            fragment.activity?.runOnUiThread(
                TvFavoritesRunnable(results, tmdbId, type, item, link, title, overview, posterPath, done, total, fragment, all, createdAt, filtered, adapter, ref, empty)
            )
            return Unit
        }

        @JvmStatic
        fun addFavoriteEntry(
            fragment: TvFavoritosFragment, type: String, tmdbId: Int, results: List<Any?>, link: String, item: ContentItem,
            title: String, overview: String, done: Ref.IntRef, total: Int, all: List<Any?>, createdAt: Map<String, Any?>,
            filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, posterPath: String
        ) {
            // Adds the item directly; the caller must already be on the UI thread.
            addAccountFavorite(fragment, results, accountItem(tmdbId, type, item, title, overview, posterPath, link), done, total, all, createdAt, filtered, adapter, ref, empty)
        }

        @JvmStatic
        fun addSeriesFavorite(
            fragment: TvFavoritosFragment, type: String, tmdbId: Int, results: List<Any?>, link: String, item: ContentItem,
            title: String, overview: String, done: Ref.IntRef, total: Int, all: List<Any?>, createdAt: Map<String, Any?>,
            filtered: List<Any?>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, posterPath: String
        ) {
            // Builds the fallback series link when none was given.
            val l = link.ifEmpty { "https://cdn2.catalog.example/tv/$tmdbId" }
            addAccountFavorite(fragment, results, accountItem(tmdbId, type, item, title, overview, posterPath, l), done, total, all, createdAt, filtered, adapter, ref, empty)
        }
    }

    /**
     * Spreads the spacing so every column gets about the same total horizontal inset and cells
     * keep equal widths.
     */
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // Column index of the item within its row.
            val column = if (spanCount > 0) position % spanCount else 0

            if (includeEdge) {
                // Edge mode, e.g. spacing 20 and 7 columns: column 0 gets left 20 and right 2,
                // column 6 gets left 3 and right 20, so the outer edges also get the full spacing.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // No outer margin, e.g. spacing 20 and 7 columns: column 0 gets left 0 and right
                // 18, column 1 gets left 2 and right 15; neighbouring offsets add up to 20 and
                // column 6 ends with right 0.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                // Only rows after the first get top spacing, so the first row sits flush with the
                // top.
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
