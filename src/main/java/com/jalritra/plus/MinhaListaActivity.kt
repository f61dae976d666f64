/*
 * Shows the user's favourites in a three-column grid and filters them by type and search text.
 * allItems holds every favourite and displayList the filtered subset. displayList is the list
 * instance the adapter was built with, and the filter buttons and search watcher share these lists
 * and the two refs. Every path ends in applyFilter rebuilding displayList from allItems. On start
 * the cached JSON list shows at once, or the progress bar appears. A signed-out user then gets the
 * deduplicated local FavoritesStore list. For a signed-in user, a Firestore read is handled by
 * ContinueWatchingItem, with ButtonFocusListener given the cache on failure.
 */
package com.jalritra.plus

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads2.FavoritesStore
import app.callback.CallbackDispatcher
import app.callbacks.ButtonFocusListener
import app.callbacks.ContinueWatchingItem
import app.callbacks.FilterClickListener
import app.callbacks.SearchTextWatcher
import app.feed.FavoritesAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AppCompatActivity

/**
 * My list: the user's favourites (Firestore data.favoritos, resolved against the catalogue and
 * TMDB), shown at once from the local cache, filtered by type and by a search text.
 */
class MinhaListaActivity : AppCompatActivity() {

    // Every favourite, and the filtered list the adapter shows
    val allItems = ArrayList<ContentItem>()
    /**
     * The adapter holds this very instance, so it is only changed in place with clear and addAll;
     * assigning a new list would leave the adapter showing the old one.
     */
    val displayList = ArrayList<ContentItem>()
    lateinit var adapter: FavoritesAdapter

    // "all" / "movie" / "series", and the search text
    val typeRef = Ref.ObjectRef<String>().apply { element = "all" }
    /**
     * Starts empty, so the first filter pass keeps every title of the chosen type.
     */
    val queryRef = Ref.ObjectRef<String?>().apply { element = "" }

    lateinit var recyclerView: RecyclerView
    lateinit var progressBar: ProgressBar
    lateinit var emptyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_minha_lista)
        recyclerView = findViewById(R.id.recyclerFavoritos)
        progressBar = findViewById(R.id.progressBar)
        emptyText = findViewById(R.id.emptyText)

        adapter = FavoritesAdapter(displayList, CallbackDispatcher(this, 14))
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = adapter

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        @Suppress("UNCHECKED_CAST")
        val shown = displayList as ArrayList<String>
        @Suppress("UNCHECKED_CAST")
        val query = queryRef as Ref.ObjectRef<Any?>
        // The last argument, 0, 1 or 2, is the only thing that differs between the three filter
        // listeners.
        findViewById<View>(R.id.btnFilterAll).setOnClickListener(FilterClickListener(typeRef, allItems, shown, adapter, query, this, 0))
        findViewById<View>(R.id.btnFilterMovies).setOnClickListener(FilterClickListener(typeRef, allItems, shown, adapter, query, this, 1))
        findViewById<View>(R.id.btnFilterSeries).setOnClickListener(FilterClickListener(typeRef, allItems, shown, adapter, query, this, 2))
        @Suppress("UNCHECKED_CAST")
        val type = typeRef as Ref.ObjectRef<String?>
        findViewById<EditText>(R.id.searchInput).addTextChangedListener(SearchTextWatcher(queryRef, allItems, displayList, adapter, type, this))

        // The cached list shows at once; the Firestore read then replaces it.
        val cached = loadCache()
        // An empty cache leaves the progress bar up until a result arrives.
        if (cached.isNotEmpty()) showFavorites(cached, this) else progressBar.visibility = View.VISIBLE

        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            // Local favourites are deduplicated first; an empty result goes to the empty state,
            // which also deletes the cache.
            val local = ArrayList(filterFavoritesByContinueWatching(FavoritesStore.getFavorites(this)))
            if (local.isEmpty()) showEmptyState(allItems, this) else onFavoritesLoaded(local, this)
            return
        }
        FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
            .addOnSuccessListener { snapshot -> ContinueWatchingItem(this, allItems, displayList, adapter, 1).invoke(snapshot) }
            .addOnFailureListener(ButtonFocusListener(7, cached, this))
    }

    fun loadCache(): ArrayList<ContentItem> {
        // A missing key gives an empty list without parsing.
        val json = getSharedPreferences("favorites_cache", 0).getString("favorites_list", null) ?: return ArrayList()
        return try {
            // Gson returns null for JSON such as "null", which falls back to an empty list; parse
            // errors land in the catch.
            Gson().fromJson<ArrayList<ContentItem>>(json, object : TypeToken<ArrayList<ContentItem>>() {}.type) ?: ArrayList()
        } catch (e: Exception) {
            Log.w("MinhaListaActivityLog", "cache de favoritos ilegível", e)
            ArrayList()
        }
    }

    companion object {
        const val DEFAULT_INT = 0

        /** Keeps, from [all], the items of the chosen type whose title holds the search text. */
        @JvmStatic
        fun applyFilter(
            all: ArrayList<ContentItem>,
            shown: ArrayList<*>,
            adapter: FavoritesAdapter,
            typeRef: Ref.ObjectRef<*>,
            queryRef: Ref.ObjectRef<*>,
            activity: MinhaListaActivity,
        ) {
            // A missing or non-String type is treated as "all".
            val type = typeRef.element as? String ?: "all"
            // The query and each title go through the same normalizeQuery, so they compare in one
            // form; an empty normalized query keeps every item of the type.
            val query = SearchActivity.normalizeQuery(queryRef.element as? String)
            val result = all.filter { item ->
                val typeOk = when (type) {
                    "movie" -> item.type == "movie"
                    "series" -> item.type == "series" || item.type == "tv"
                    else -> true
                }
                // Example: with the type "series", an item of type "tv" whose normalized title
                // contains the query is kept.
                typeOk && (query.isEmpty() || SearchActivity.normalizeQuery(item.title).contains(query))
            }
            @Suppress("UNCHECKED_CAST")
            val out = shown as ArrayList<ContentItem>
            // Filled in place because the adapter shares this list.
            out.clear()
            out.addAll(result)
            adapter.notifyDataSetChanged()
            activity.emptyText.visibility = if (result.isEmpty()) View.VISIBLE else View.GONE
            // "Sua lista está vazia" when there are no favourites at all, "Nada encontrado" when
            // favourites exist but the filter excluded all of them.
            activity.emptyText.text = if (all.isEmpty()) "Sua lista está vazia" else "Nada encontrado"
        }

        /** Shows a list held already (cache, or what is left after a failed read). */
        @JvmStatic
        fun showFavorites(list: ArrayList<*>, activity: MinhaListaActivity) {
            activity.progressBar.visibility = View.GONE
            val items = list.filterIsInstance<ContentItem>()
            // onFavoritesLoaded passes allItems itself, and clearing it here would wipe the source
            // before addAll, so identical lists are not copied.
            if (activity.allItems !== list) {
                activity.allItems.clear()
                activity.allItems.addAll(items)
            }
            applyFilter(activity.allItems, activity.displayList, activity.adapter, activity.typeRef, activity.queryRef, activity)
        }

        /** No favourites: everything is cleared, the cache too. */
        @JvmStatic
        fun showEmptyState(contents: ArrayList<ContentItem>, activity: MinhaListaActivity) {
            // Callers pass allItems here, so this and the next clear hit the same list.
            contents.clear()
            activity.allItems.clear()
            activity.displayList.clear()
            activity.adapter.notifyDataSetChanged()
            activity.progressBar.visibility = View.GONE
            activity.emptyText.text = "Sua lista está vazia"
            activity.emptyText.visibility = View.VISIBLE
            // Removes the cached JSON, so the next open does not show the old favourites first.
            activity.getSharedPreferences("favorites_cache", 0).edit().remove("favorites_list").apply()
        }

        /** All favourites resolved: they become the full list and the filters apply again. */
        @JvmStatic
        fun onFavoritesLoaded(list: ArrayList<ContentItem>, activity: MinhaListaActivity) {
            // The copy is needed because list may be allItems itself, which the next line empties.
            val items = ArrayList(list)
            activity.allItems.clear()
            activity.allItems.addAll(items)
            showFavorites(activity.allItems, activity)
        }

        /**
         * One entry per title: the same film or series saved locally and in the account (same type
         * and TMDB id, "tv" counted as "series") is kept once, first occurrence first.
         */
        @JvmStatic
        fun filterFavoritesByContinueWatching(list: List<ContentItem>): List<ContentItem> {
            // seen.add returns false for a key already present, so filter drops every repeat after
            // the first.
            val seen = HashSet<String>()
            return list.filter { item ->
                val type = if (item.type == "tv") "series" else item.type
                // Example: a "tv" item and a "series" item, both with tmdbId 1399, both map to
                // "series:1399", so only the first is kept; a tmdbId of 0 or less falls back to
                // "type:id".
                val key = if (item.tmdbId > 0) "$type:${item.tmdbId}" else "$type:${item.id}"
                seen.add(key)
            }
        }
    }
}
