/*
 * Shows the signed-in user's profile on a TV screen: name, email, plan and photo from the user's
 * Firestore document, plus a seven-column grid of favourites that chips filter by movies or
 * series. Favourites are shown first from the local store and the cached JSON, merged under a
 * dedupe key. If the cache is empty, each Firestore favourite is resolved through
 * ContentsRepository and TMDB, and a shared counter waits for all of them. When the last one
 * reports, results are sorted newest first, written back to the cache and merged again. Filtering
 * clears and refills one list in place, and the adapter was built on that list; the companion's
 * static entry points repeat these steps with the shared lists and counters passed in.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import helpers.TextReaders
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import app.ads2.FavoritesStore
import app.feed.FavoritesAdapter
import app.genres.TmdbApi
import app.util.AppHelpers
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.jvm.internal.Ref

class TvProfileActivity : BaseActivity() {

    // Estado do filtro atual: "all" | "movie" | "series"
    private var filterKind = "all"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no signed-in user the activity hands off to TvAuthActivity and returns before
        // setContentView, so none of the view lookups below run.
        if (FirebaseAuth.getInstance().currentUser == null) {
            startActivity(Intent(this, TvAuthActivity::class.java))
            finish()
            return
        }
        setContentView(R.layout.tv_activity_profile)

        val btnBack = findViewById<Button>(R.id.btnBack)
        btnBack?.setOnClickListener { finish() }

        val btnLogout = findViewById<Button>(R.id.btnLogout)
        btnLogout?.setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            // Limpa o cache de favoritos ao sair
            getSharedPreferences("favorites_cache", 0).edit().remove("favorites_list").apply()
            // Both logout paths drop the auth session and the cached favourites JSON, then start
            // the auth screen before finishAffinity closes this activity and those below it with
            // the same affinity, so Back cannot return to signed-in screens.
            val i = Intent(this, TvAuthActivity::class.java)
            startActivity(i)
            finishAffinity()
        }

        // Perfil (apenas leitura, sem edição)
        val imgProfile = findViewById<ImageView>(R.id.imageProfile)
        val txtName = findViewById<TextView>(R.id.textName)
        val txtEmail = findViewById<TextView>(R.id.textEmail)
        val txtPlan = findViewById<TextView>(R.id.textPlan)
        val txtEmptyFav = findViewById<TextView>(R.id.textEmptyFavoritos)
        val recyclerFav = findViewById<RecyclerView>(R.id.recyclerFavoritos)
        val chipTodos = findViewById<Chip>(R.id.chipTodos)
        val chipFilmes = findViewById<Chip>(R.id.chipFilmes)
        val chipSeries = findViewById<Chip>(R.id.chipSeries)

        val currentUser = FirebaseAuth.getInstance().currentUser
        // The email appears at once from the auth user and is replaced if the Firestore document
        // holds a non-blank one.
        txtEmail.text = currentUser?.email ?: ""

        // After this check currentUser is smart-cast to non-null, which the Firestore calls and
        // the currentUser.email fallback below rely on.
        if (currentUser == null) return

        // Favoritos: LOCAL PRIMEIRO (FavoritesStore + cache existente)
        val localFavorites = FavoritesStore.getFavorites(this)
        // Whether this cached list is empty decides whether Firestore is queried further down.
        val cachedFavorites = TextReaders.loadFavorites(this)
        // Mescla por chave única para não exibir duplicatas
        val favoritesAll = mergeUnique(localFavorites + cachedFavorites)
        // favoritesFiltered is a separate copy that the adapter displays, while favoritesAll stays
        // the unfiltered source that every filter pass reads.
        val favoritesFiltered = ArrayList(favoritesAll)
        // The span count of 7 must match the one given to the spacing decoration, or the column
        // offsets are computed for the wrong grid.
        recyclerFav?.layoutManager = GridLayoutManager(this, 7)
        // Remove decorações existentes
        recyclerFav?.let { rv ->
            while (rv.itemDecorationCount > 0) {
                // Clearing first leaves only the spacing decoration added below, so offsets are
                // not applied twice.
                rv.removeItemDecorationAt(0)
            }
        }
        // Espaçamento ~ 10dp
        val spacingPx = (10 * resources.displayMetrics.density).toInt()
        // With includeEdge false only the gaps between cells get spacing, not the outer edges of
        // the grid.
        recyclerFav?.addItemDecoration(GridSpacingItemDecoration( 7, spacingPx, false))
        // The adapter receives favoritesFiltered itself, so the clear and addAll in aplicarFiltros
        // plus notifyDataSetChanged is what changes the grid.
        val adapterFav = FavoritesAdapter(favoritesFiltered, AdapterCallback(this, 5))
        recyclerFav?.adapter = adapterFav

        // This matches chipTodos being checked by default, so the first filter pass shows every
        // item.
        filterKind = "all"

        // Listeners dos chips (aplicar sempre sobre a lista completa)
        chipTodos?.setOnClickListener { applyAllFilter(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav, it) }
        chipFilmes?.setOnClickListener { applyMovieFilter(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav, it) }
        chipSeries?.setOnClickListener { applySeriesFilter(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav, it) }

        // Seleção padrão
        chipTodos?.isChecked = true

        // Aplicar filtro inicial sobre a lista total
        aplicarFiltros(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav)

        // Se o cache estiver vazio, busca os favoritos no Firestore
        if (cachedFavorites.isEmpty()) {
            // Reached only when the cached JSON is empty; the local store entries are already on
            // screen while this request runs.
            val usersRef = FirebaseFirestore.getInstance().collection("users")
            AppHelpers.fetchUserDocument(currentUser, usersRef)
                .addOnSuccessListener { d: DocumentSnapshot ->
                    val data = d.get("data") as? Map<*, *>
                    // Entries that are not maps are dropped, and a missing or malformed list
                    // counts as empty.
                    val favoritos = (data?.get("favoritos") as? List<*>)
                        ?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                    if (favoritos.isEmpty()) {
                        updateEmptyState(favoritesFiltered, txtEmptyFav, recyclerFav)
                        return@addOnSuccessListener
                    }
                    // Data de criação por "tipo:id", usada na ordenação
                    val createdAtMap = favoritos.mapNotNull { fav ->
                        val type = fav["type"] as? String ?: return@mapNotNull null
                        // A missing createdAt becomes 0, so that favourite sorts last. Entries
                        // with no type or no numeric tmdbId get no key at all, for example a movie
                        // with id 550 is keyed "movie:550".
                        val tmdbId = (fav["tmdbId"] as? Number)?.toInt() ?: return@mapNotNull null
                        val createdAt = (fav["createdAt"] as? Number)?.toLong() ?: 0L
                        "$type:$tmdbId" to createdAt
                    }.toMap()
                    val results = ArrayList<ContentItem>()
                    var loaded = 0
                    // `total` counts only entries with a numeric tmdbId and a type that the loop
                    // below fetches, so skipped entries are not waited for.
                    val validos = favoritos.filter {
                        (it["tmdbId"] as? Number)?.toInt() != null && (it["type"] as? String) in setOf("movie", "series", "tv")
                    }
                    val total = validos.size
                    // With no valid entries no callback would ever reach maybeFinish, so
                    // visibility is settled here and the listener returns.
                    if (total == 0) {
                        updateEmptyState(favoritesFiltered, txtEmptyFav, recyclerFav)
                        return@addOnSuccessListener
                    }
                    // Each entry starts its own asynchronous chain, so callbacks can return in any
                    // order and results stay unordered until maybeFinish sorts them.
                    for (fav in validos) {
                        val tmdbId = (fav["tmdbId"] as? Number)?.toInt() ?: continue
                        val type = fav["type"] as? String ?: continue
                        // Entries typed "series" and "tv" are both looked up in the repository as
                        // "series".
                        when (type) {
                            "movie" -> ContentsRepository.getByTmdbId(this, tmdbId, "movie") { item ->
                                val viewingLink = item?.viewingLink ?: ""
                                // For each field the TMDB value is used first, then the repository
                                // value, then a fixed fallback.
                                TmdbApi.fetchMovieDetails(tmdbId) { posterPath, _, title, overview, _, _ ->
                                    runOnUiThread {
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
                                        loaded++
                                        maybeFinish(loaded, total, results, favoritesAll, createdAtMap, favoritesFiltered, adapterFav, txtEmptyFav, recyclerFav)
                                    }
                                }
                            }
                            "series", "tv" -> ContentsRepository.getByTmdbId(this, tmdbId, "series") { item ->
                                val viewingLink = item?.viewingLink ?: ""
                                // A series counts as loaded only after two TMDB calls, details and
                                // then poster path, have both returned.
                                TmdbApi.fetchSeriesDetails(tmdbId) { _, title, overview, _, _ ->
                                    TmdbApi.fetchPosterPath(tmdbId, "series") { posterPath ->
                                        runOnUiThread {
                                            // Sem link salvo, usa o endereço padrão da série
                                            val link = if (viewingLink.isNotEmpty()) viewingLink else "https://cdn2.media.example/tv/$tmdbId"
                                            // The stored type is kept, so a "tv" entry stays "tv";
                                            // aplicarFiltros and openContentDetails treat it as a
                                            // series.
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
                                            loaded++
                                            maybeFinish(loaded, total, results, favoritesAll, createdAtMap, favoritesFiltered, adapterFav, txtEmptyFav, recyclerFav)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                .addOnFailureListener { e -> handleLoadError(favoritesFiltered, txtEmptyFav, recyclerFav, e) }
        } else {
            // A non-empty cache is used as is and no network fetch is made.
            updateEmptyState(favoritesFiltered, txtEmptyFav, recyclerFav)
        }

        // Carrega dados do usuário (nomes/foto)
        val usersRef = FirebaseFirestore.getInstance().collection("users")
        // This second request for the same user document fills the profile fields and is
        // independent of the favourites request.
        AppHelpers.fetchUserDocument(currentUser, usersRef)
            .addOnSuccessListener { doc: DocumentSnapshot ->
                val data = doc.get("data") as? Map<String, Any?>
                // A blank or missing name shows "Usuário", and a blank email falls back to the
                // auth email.
                val name = (data?.get("nome") as? String)?.takeIf { !it.isBlank() } ?: "Usuário"
                val email = (data?.get("email") as? String)?.takeIf { !it.isBlank() } ?: (currentUser.email ?: "")
                // Only a stored boolean true counts as premium; a missing or non-boolean value
                // shows the free plan.
                val premium = (data?.get("premium") as? Boolean) == true
                val premiumExpiry = data?.get("premium_expiry") as? Timestamp
                val photo = (data?.get("profilePhotoUrl") as? String)?.trim().orEmpty()

                txtName.text = name
                txtEmail.text = email
                txtPlan.text = if (premium) {
                    val df = SimpleDateFormat("dd/MM/yyyy", Locale("pt", "BR"))
                    // The expiry is formatted as day/month/year in the pt-BR locale, and a premium
                    // account without an expiry shows "-".
                    val dateStr = premiumExpiry?.let { df.format(it.toDate()) } ?: "-"
                    "Plano: Premium • Vence em $dateStr"
                } else {
                    "Plano: Gratuito"
                }

                // The URL was trimmed above, so a whitespace-only value also takes the placeholder
                // branch. Glide shows the placeholder while loading and on error, and crops the
                // image to a circle.
                if (photo.isNotEmpty()) {
                    Glide.with(this)
                        .load(photo)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                        .into(imgProfile)
                } else {
                    // Fallback explícito para garantir exibição do ícone placeholder
                    imgProfile.setImageResource(R.drawable.ic_profile_placeholder)
                }
            }
            .addOnFailureListener {
                // The name and email keep the values set earlier; only the plan and the photo are
                // reset.
                txtPlan.text = "Plano: -"
                imgProfile.setImageResource(R.drawable.ic_profile_placeholder)
            }
    }

    /**
     * Each chip handler only changes filterKind and then refilters from the full list, so
     * switching chips never narrows an already filtered result.
     */
    private fun applyMovieFilter(
        favoritesFiltered: MutableList<ContentItem>,
        favoritesAll: List<ContentItem>,
        adapterFav: FavoritesAdapter,
        txtEmptyFav: TextView?,
        recyclerFav: RecyclerView?,
        chipFilmes: View
    ) {
        filterKind = "movie"
        aplicarFiltros(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav)
    }

    private fun applySeriesFilter(
        favoritesFiltered: MutableList<ContentItem>,
        favoritesAll: List<ContentItem>,
        adapterFav: FavoritesAdapter,
        txtEmptyFav: TextView?,
        recyclerFav: RecyclerView?,
        chipSeries: View
    ) {
        filterKind = "series"
        aplicarFiltros(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav)
    }

    private fun applyAllFilter(
        favoritesFiltered: MutableList<ContentItem>,
        favoritesAll: List<ContentItem>,
        adapterFav: FavoritesAdapter,
        txtEmptyFav: TextView?,
        recyclerFav: RecyclerView?,
        chipTodos: View
    ) {
        filterKind = "all"
        aplicarFiltros(favoritesFiltered, favoritesAll, adapterFav, txtEmptyFav, recyclerFav)
    }

    /**
     * The exception is not shown to the user; the grid or the empty message is chosen from
     * whatever the filtered list holds.
     */
    private fun handleLoadError(
        favoritesFiltered: MutableList<ContentItem>,
        txtEmptyFav: TextView?,
        recyclerFav: RecyclerView?,
        e: Exception
    ) {
        updateEmptyState(favoritesFiltered, txtEmptyFav, recyclerFav)
    }

    // Conclui quando todos os favoritos do Firestore foram carregados
    private fun maybeFinish(
        loaded: Int,
        total: Int,
        results: ArrayList<ContentItem>,
        favoritesAll: MutableList<ContentItem>,
        createdAtMap: Map<String, Long>,
        favoritesFiltered: MutableList<ContentItem>,
        adapter: FavoritesAdapter,
        emptyView: TextView?,
        recycler: RecyclerView?
    ) {
        // Every resolved favourite calls this, but the work runs only on the call where the count
        // reaches total.
        if (loaded == total) {
            if (results.size > 1) {
                // Mais recentes primeiro
                results.sortWith(compareByDescending<ContentItem> { createdAtMap["${it.type}:${it.tmdbId}"] ?: 0L })
            }
            val editor = getSharedPreferences("favorites_cache", 0).edit()
            // Only the Firestore-resolved results are cached, under the same preference key that
            // logout removes.
            editor.putString("favorites_list", Gson().toJson(results))
            editor.apply()
            // Local store items come first, so when a key is duplicated the local item wins and
            // keeps its position.
            val merged = mergeUnique(FavoritesStore.getFavorites(this) + results)
            // favoritesAll is refilled in place because the chip listeners captured this same list
            // object.
            favoritesAll.clear()
            favoritesAll.addAll(merged)
            aplicarFiltros(favoritesFiltered, favoritesAll, adapter, emptyView, recycler)
        }
    }

    private fun aplicarFiltros(
        targetFiltered: MutableList<ContentItem>,
        allItems: List<ContentItem>,
        adapter: FavoritesAdapter,
        emptyView: TextView?,
        recycler: RecyclerView?
    ) {
        // The target is the adapter's list, so it is cleared and refilled rather than replaced.
        targetFiltered.clear()
        val temp = ArrayList<ContentItem>()
        for (item in allItems) {
            val t = item.type
            // Any filterKind other than "movie" or "series" behaves as "all".
            when (filterKind) {
                "movie" -> if (t == "movie") temp.add(item)
                "series" -> if (t == "series" || t == "tv") temp.add(item)
                else -> temp.add(item) // todos
            }
        }
        targetFiltered.addAll(temp)
        // A full refresh is used because the list may change entirely on each pass.
        adapter.notifyDataSetChanged()
        updateEmptyState(targetFiltered, emptyView, recycler)
    }

    // --- Helpers de chave e merge ---
    private fun keyFor(item: ContentItem): String {
        val viewing = item.viewingLink.trim()
        if (viewing.isNotBlank() && viewing.startsWith("xtream://", ignoreCase = true)) {
            return "v:$viewing"
        }
        val type = item.type.trim().lowercase(Locale.ROOT)
        val t = if (type.isBlank()) "movie" else type
        // Other items are keyed by lowercased type and id, with a blank type read as movie. For
        // example type "" or "Movie" with id 10 both give "t:movie:id:10", while "tv" and "series"
        // with the same id stay distinct.
        return "t:$t:id:${item.tmdbId}"
    }

    private fun mergeUnique(list: List<ContentItem>): MutableList<ContentItem> {
        // The LinkedHashSet only records keys; out keeps the first item for each key in input
        // order. For example, keys A, B, A give the first A and B.
        val seen = LinkedHashSet<String>()
        val out = ArrayList<ContentItem>(list.size)
        for (item in list) {
            val k = keyFor(item)
            if (seen.add(k)) out.add(item)
        }
        return out
    }

    private fun updateEmptyState(
        list: List<ContentItem>,
        empty: TextView?,
        recycler: RecyclerView?
    ) {
        // Exactly one of the empty message and the grid is visible at a time.
        if (list.isEmpty()) {
            empty?.visibility = android.view.View.VISIBLE
            recycler?.visibility = android.view.View.GONE
        } else {
            empty?.visibility = android.view.View.GONE
            recycler?.visibility = android.view.View.VISIBLE
        }
    }

    private fun openContentDetails(item: ContentItem) {
        // Items of any other type open nothing. "series" and "tv" both open the series screen with
        // content_type "series". putExtra needs ContentItem to be Parcelable or Serializable.
        if (item.type == "movie") {
            val intent = Intent(this, TvMovieDetailsActivity::class.java)
            intent.putExtra("content_type", "movie")
            intent.putExtra("content_item", item)
            startActivity(intent)
        } else if (item.type == "series" || item.type == "tv") {
            val intent = Intent(this, TvSeriesDetailsActivity::class.java)
            intent.putExtra("content_type", "series")
            intent.putExtra("content_item", item)
            startActivity(intent)
        }
    }

    companion object {
        // Static entry points of the merged lambda classes (AdapterCallback, ProfileActivityClickListener,
        // SuccessDispatcher, TvDetailsLoader, TvProfile* lambdas, OrderFailureCallback).

        @JvmStatic
        fun openContentDetails(activity: TvProfileActivity, item: ContentItem): Any {
            // Unit is returned as Any so the caller receives a value.
            activity.openContentDetails(item)
            return Unit
        }

        @JvmStatic
        fun handleBackClick(activity: TvProfileActivity, view: View) {
            activity.finish()
        }

        @JvmStatic
        fun handleLogoutClick(activity: TvProfileActivity, view: View) {
            // Performs the same steps as the instance logout listener, on the given activity.
            FirebaseAuth.getInstance().signOut()
            activity.getSharedPreferences("favorites_cache", 0).edit().remove("favorites_list").apply()
            activity.startActivity(Intent(activity, TvAuthActivity::class.java))
            activity.finishAffinity()
        }

        @JvmStatic
        fun invokeCallback(callback: TvDetailsLoader, value: Any?) {
            // A null value makes the cast to Any throw.
            callback.invoke(value as Any)
        }

        @JvmStatic
        fun invokeFirestoreCallback(callback: Function1<Any?, Any?>, value: Any?) {
            callback.invoke(value)
        }

        @JvmStatic
        fun onProfileListLoadFailure(filtered: ArrayList<ContentItem>, emptyView: TextView, recycler: RecyclerView, e: Exception) {
            (recycler.context as? TvProfileActivity)?.updateEmptyState(filtered, emptyView, recycler)
        }

        /** Filter chips: ref holds the filter kind; filtered is refilled from all in place. */
        private fun refilter(kind: String, ref: Ref.ObjectRef<*>, filtered: ArrayList<*>, all: List<*>, adapter: FavoritesAdapter, empty: TextView, recycler: RecyclerView) {
            @Suppress("UNCHECKED_CAST")
            (ref as Ref.ObjectRef<Any?>).element = kind
            // If the recycler's context is not this activity, only the ref is updated and the grid
            // is left unchanged.
            val activity = recycler.context as? TvProfileActivity ?: return
            activity.filterKind = kind
            @Suppress("UNCHECKED_CAST")
            activity.aplicarFiltros(filtered as MutableList<ContentItem>, all.filterIsInstance<ContentItem>(), adapter, empty, recycler)
        }

        /**
         * The chip entry points differ only in the filter kind they pass to refilter.
         */
        @JvmStatic
        fun applyAllFilter(ref: Ref.ObjectRef<*>, filtered: ArrayList<*>, all: List<*>, adapter: FavoritesAdapter, empty: TextView, recycler: RecyclerView, view: View) =
            refilter("all", ref, filtered, all, adapter, empty, recycler)

        @JvmStatic
        fun applyMovieFilter(ref: Ref.ObjectRef<*>, filtered: ArrayList<*>, all: List<*>, adapter: FavoritesAdapter, empty: TextView, recycler: RecyclerView, view: View) =
            refilter("movie", ref, filtered, all, adapter, empty, recycler)

        @JvmStatic
        fun applySeriesFilter(ref: Ref.ObjectRef<*>, filtered: ArrayList<*>, all: List<*>, adapter: FavoritesAdapter, empty: TextView, recycler: RecyclerView, view: View) =
            refilter("series", ref, filtered, all, adapter, empty, recycler)

        /**
         * The account document of the favourites load: every listed favourite that the catalogue
         * knows is added to results, then the lists are merged and refiltered.
         */
        @JvmStatic
        fun onFavoritesLoaded(
            activity: TvProfileActivity, results: ArrayList<*>, empty: TextView, recycler: RecyclerView,
            all: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, doc: DocumentSnapshot
        ): Any {
            val data = doc.get("data") as? Map<*, *>
            val favoritos = (data?.get("favoritos") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
            // Any string type is accepted here, not just movie, series or tv, and the type is
            // passed to the repository unchanged.
            val valid = favoritos.filter { (it["tmdbId"] as? Number) != null && it["type"] is String }
            // If two entries share a type and id, the later createdAt replaces the earlier one.
            val createdAt = valid.associate { "${it["type"]}:${(it["tmdbId"] as Number).toInt()}" to ((it["createdAt"] as? Number)?.toLong() ?: 0L) }
            val loaded = Ref.IntRef()
            // With nothing to resolve, visibility is updated from the current results and no
            // request is made.
            if (valid.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                activity.updateEmptyState(results as List<ContentItem>, empty, recycler)
                return Unit
            }
            for (fav in valid) {
                val tmdbId = (fav["tmdbId"] as Number).toInt()
                val type = fav["type"] as String
                ContentsRepository.getByTmdbId(activity, tmdbId, type) { item ->
                    val entry = item ?: ContentItem("", tmdbId, if (type == "movie") "Filme" else "Série", "", "", "", type, "", 0, "", false, false)
                    val handler = TvProfileItemHandler(tmdbId, activity, results, type, loaded, valid.size, all, createdAt, results, adapter, ref, empty, recycler, if (type == "movie") 0 else 1)
                    // The handler runs on the UI thread, so additions to results and the loaded
                    // counter stay on one thread.
                    activity.runOnUiThread { handler.invoke(entry) }
                }
            }
            return Unit
        }

        /** One favourite resolved: it joins results; after the last one the lists are rebuilt. */
        private fun addResult(
            activity: TvProfileActivity, results: List<*>, item: ContentItem, loaded: Ref.IntRef, total: Int,
            all: List<*>, createdAt: Map<*, *>, adapter: FavoritesAdapter, empty: TextView, recycler: RecyclerView
        ) {
            @Suppress("UNCHECKED_CAST")
            val res = results as ArrayList<ContentItem>
            res.add(item)
            // loaded is one IntRef shared by every callback of a single load, and total is the
            // number of valid entries.
            loaded.element++
            @Suppress("UNCHECKED_CAST")
            val allList = all as? MutableList<ContentItem> ?: ArrayList()
            @Suppress("UNCHECKED_CAST")
            val filtered = (recycler.adapter as? FavoritesAdapter)?.items ?: ArrayList()
            @Suppress("UNCHECKED_CAST")
            activity.maybeFinish(loaded.element, total, res, allList, createdAt as Map<String, Long>, filtered, adapter, empty, recycler)
        }

        @JvmStatic
        fun fetchMovieEntry(
            tmdbId: Int, activity: TvProfileActivity, results: ArrayList<*>, type: String, loaded: Ref.IntRef, total: Int,
            all: List<*>, createdAt: Map<*, *>, filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>,
            empty: TextView, recycler: RecyclerView, item: ContentItem
        ): Any {
            addResult(activity, results, item, loaded, total, all, createdAt, adapter, empty, recycler)
            return Unit
        }

        @JvmStatic
        fun fetchSeriesEntry(
            tmdbId: Int, activity: TvProfileActivity, results: ArrayList<*>, type: String, loaded: Ref.IntRef, total: Int,
            all: List<*>, createdAt: Map<*, *>, filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>,
            empty: TextView, recycler: RecyclerView, item: ContentItem
        ): Any {
            // copy keeps every other field and only supplies a default viewing link built from the
            // tmdbId when none is stored.
            val withLink = if (item.viewingLink.isNotEmpty()) item else item.copy(viewingLink = "https://cdn2.media.example/tv/$tmdbId")
            addResult(activity, results, withLink, loaded, total, all, createdAt, adapter, empty, recycler)
            return Unit
        }

        /** TMDB movie details arrived: the entry is completed on the UI thread. */
        @JvmStatic
        fun postToUiThread(
            activity: TvProfileActivity, results: List<*>, tmdbId: Int, item: ContentItem, title: String, type: String,
            loaded: Ref.IntRef, total: Int, all: List<*>, createdAt: Map<*, *>, filtered: List<*>, adapter: FavoritesAdapter,
            ref: Ref.ObjectRef<*>, empty: TextView, recycler: RecyclerView,
            posterPath: String, backdropPath: String, releaseDate: String, overview: String, rating: Double, category: String
        ): Any {
            // The TMDB values are wrapped in a TvProfileRunnable and run on the main thread.
            activity.runOnUiThread(
                TvProfileRunnable(results, tmdbId, type, item, title, overview, posterPath, backdropPath, loaded, total, activity, all, createdAt, filtered, adapter, ref, empty, recycler)
            )
            return Unit
        }

        /**
         * Blank incoming values keep the item's own fields. For example, a blank title with item
         * title "X" stays "X", while a non-blank overview replaces the stored one.
         */
        private fun completed(item: ContentItem, title: String, overview: String, posterPath: String, backdropPath: String): ContentItem =
            item.copy(
                title = title.ifBlank { item.title },
                overview = overview.ifBlank { item.overview },
                posterPath = posterPath.ifBlank { item.posterPath },
                backdropPath = backdropPath.ifBlank { item.backdropPath }
            )

        @JvmStatic
        fun addMovieItem(
            activity: TvProfileActivity, type: String, tmdbId: Int, results: List<*>, title: String, item: ContentItem,
            overview: String, posterPath: String, loaded: Ref.IntRef, total: Int, all: List<*>, createdAt: Map<*, *>,
            filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, recycler: RecyclerView, backdropPath: String
        ) {
            addResult(activity, results, completed(item, title, overview, posterPath, backdropPath), loaded, total, all, createdAt, adapter, empty, recycler)
        }

        @JvmStatic
        fun addSeriesItem(
            activity: TvProfileActivity, type: String, tmdbId: Int, results: List<*>, title: String, item: ContentItem,
            overview: String, posterPath: String, loaded: Ref.IntRef, total: Int, all: List<*>, createdAt: Map<*, *>,
            filtered: List<*>, adapter: FavoritesAdapter, ref: Ref.ObjectRef<*>, empty: TextView, recycler: RecyclerView, backdropPath: String
        ) {
            // Incoming details are merged first, then the default link is added only if the merged
            // item has none.
            val base = completed(item, title, overview, posterPath, backdropPath)
            val withLink = if (base.viewingLink.isNotEmpty()) base else base.copy(viewingLink = "https://cdn2.media.example/tv/$tmdbId")
            addResult(activity, results, withLink, loaded, total, all, createdAt, adapter, empty, recycler)
        }

        /** TMDB series details arrived (genres, title, overview, poster, rating). */
        @JvmStatic
        fun loadSeriesItem(
            tmdbId: Int, activity: TvProfileActivity, type: String, results: List<*>, item: ContentItem, title: String,
            loaded: Ref.IntRef, total: Int, all: List<*>, createdAt: Map<*, *>, filtered: List<*>, adapter: FavoritesAdapter,
            ref: Ref.ObjectRef<*>, empty: TextView, recycler: RecyclerView,
            genres: List<*>, seriesTitle: String, overview: String, posterPath: String, rating: Double
        ) {
            // The TMDB series title is used when non-blank, otherwise the passed title, and an
            // empty backdrop is passed on.
            activity.runOnUiThread(
                TvProfileRunnable(type, tmdbId, results, seriesTitle.ifBlank { title }, item, overview, posterPath, "", loaded, total, activity, all, createdAt, filtered, adapter, ref, empty, recycler)
            )
        }
    }

    // Utilitário: espaçamento em grade
    class GridSpacingItemDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {
        /**
         * Offsets come from the item's column so every column ends up the same width. For example,
         * with 7 spans, 20 px spacing and no edges, column 0 gets left 0 and right 18, column 1
         * gets left 2 and right 15, and column 6 gets left 17 and right 0. Each adjacent pair such
         * as 18 + 2 adds up to 20.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val column = if (spanCount > 0) position % spanCount else 0
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // With edges included, the first row also gets top spacing and every row gets
                // bottom spacing; without edges, only rows after the first get top spacing.
                if (position < spanCount) outRect.top = spacing
                outRect.bottom = spacing
            } else {
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) outRect.top = spacing
            }
        }
    }
}
