/*
 * Appends one favorite ContentItem to a shared list on each run, and the run that completes the
 * batch publishes the whole list. Several tasks share the same items list and the same IntRef
 * counter. Each run adds its item and increments the counter, and only the run that brings the
 * counter to total goes on. That run sorts the list, caches it as JSON in the favorites_cache
 * preferences, merges it with the stored favorites and filters the result. It then copies the
 * result into the cached and displayed lists and refreshes the adapter. The constructor used fixes
 * branch, and branch decides how the fields map into the item.
 */
package app.callbacks

import app.ads2.FavoritesStore
import app.feed.FavoritesAdapter
import com.google.gson.Gson
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem

/**
 * Adiciona um favorito de Filmes (branch 0) ou Séries (branch 1) à lista e, quando todos os
 * favoritos pendentes chegaram, ordena, salva em cache e atualiza a tela.
 */
class FavoritesSyncTask : Runnable {
    /**
     * Set only by the constructors, to 0 by the first and 1 by the second; run picks its field
     * mapping and its comparator argument from it.
     */
    val branch: Int
    val items: ArrayList<ContentItem>
    val contentId: Int
    val title: String?
    val item: ContentItem?
    val description: String?
    val posterPath: String?
    val imagePath: String?
    val url: String?
    val counter: kotlin.jvm.internal.Ref.IntRef
    /**
     * Number of runs expected in the batch; the run whose increment makes counter equal this value
     * does the final publishing.
     */
    val total: Int
    val activity: MinhaListaActivity
    val cachedList: ArrayList<ContentItem>
    /**
     * cachedList and displayList both receive the same merged, filtered list, and each is cleared
     * first so its earlier contents are dropped.
     */
    val displayList: ArrayList<ContentItem>
    val adapter: FavoritesAdapter
    val genreMap: Map<Int, List<String>>

    constructor(
        items: ArrayList<ContentItem>,
        contentId: Int,
        title: String?,
        item: ContentItem?,
        description: String?,
        posterPath: String?,
        imagePath: String?,
        url: String?,
        counter: kotlin.jvm.internal.Ref.IntRef,
        total: Int,
        activity: MinhaListaActivity,
        cachedList: ArrayList<ContentItem>,
        displayList: ArrayList<ContentItem>,
        adapter: FavoritesAdapter,
        genreMap: Map<Int, List<String>>,
    ) {
        this.branch = 0
        this.items = items
        this.contentId = contentId
        this.title = title
        this.item = item
        this.description = description
        this.posterPath = posterPath
        this.imagePath = imagePath
        this.url = url
        this.counter = counter
        this.total = total
        this.activity = activity
        this.cachedList = cachedList
        this.displayList = displayList
        this.adapter = adapter
        this.genreMap = genreMap
    }

    /**
     * Takes title first and items third, the reverse of the first constructor, which keeps the two
     * signatures distinct; it sets branch to 1.
     */
    constructor(
        title: String?,
        contentId: Int,
        items: ArrayList<ContentItem>,
        description: String?,
        item: ContentItem?,
        posterPath: String?,
        imagePath: String?,
        url: String?,
        counter: kotlin.jvm.internal.Ref.IntRef,
        total: Int,
        activity: MinhaListaActivity,
        cachedList: ArrayList<ContentItem>,
        displayList: ArrayList<ContentItem>,
        adapter: FavoritesAdapter,
        genreMap: Map<Int, List<String>>,
    ) {
        this.branch = 1
        this.title = title
        this.contentId = contentId
        this.items = items
        this.description = description
        this.item = item
        this.posterPath = posterPath
        this.imagePath = imagePath
        this.url = url
        this.counter = counter
        this.total = total
        this.activity = activity
        this.cachedList = cachedList
        this.displayList = displayList
        this.adapter = adapter
        this.genreMap = genreMap
    }

    override fun run() = when (branch) {
        0 -> {
            // Each missing value falls back to the matching field of item and then to a default; a
            // null title with a null item gives "Filme", and isPremium and isKids stay false
            // unless item says true.
            items.add(
                ContentItem(
                    "",
                    contentId,
                    title ?: item?.title ?: "Filme",
                    description ?: item?.overview ?: "",
                    posterPath ?: item?.posterPath ?: "",
                    item?.backdropPath ?: "",
                    imagePath ?: "",
                    url ?: "",
                    item?.views ?: 0,
                    item?.addedAt ?: "",
                    item?.isPremium == true,
                    item?.isKids == true,
                ),
            )
            // The pre-increment counts the current run before the comparison, so starting from 0
            // with total 3, only the third run publishes.
            if (++counter.element == total) {
                // Sorting is skipped for a single item; FavoritesComparator receives genreMap and
                // this branch's value, 0.
                if (items.size > 1) {
                    items.sortWith(FavoritesComparator(genreMap, 0))
                }
                activity.getSharedPreferences("favorites_cache", 0)
                    .edit()
                    .putString("favorites_list", Gson().toJson(items))
                    .apply()
                // The stored favorites come first and the freshly built items follow before the
                // filter is applied.
                val refreshed = MinhaListaActivity.filterFavoritesByContinueWatching(
                    FavoritesStore.getFavorites(activity) + items,
                )
                cachedList.clear()
                cachedList.addAll(refreshed)
                displayList.clear()
                displayList.addAll(refreshed)
                adapter.notifyDataSetChanged()
                MinhaListaActivity.onFavoritesLoaded(displayList, activity)
            }
            Unit
        }
        else -> {
            // Neste modo os campos chegam deslocados: title traz o link, description o título,
            // posterPath a sinopse e imagePath o pôster.
            val resolvedItemUrl =
                if (title!!.length > 0) {
                    title
                } else {
                    "https://cdn2.streaming.example/tv/" + contentId
                }
            items.add(
                ContentItem(
                    "",
                    contentId,
                    description ?: item?.title ?: "Série",
                    posterPath ?: item?.overview ?: "",
                    imagePath ?: item?.posterPath ?: "",
                    item?.backdropPath ?: "",
                    url ?: "",
                    resolvedItemUrl,
                    item?.views ?: 0,
                    item?.addedAt ?: "",
                    item?.isPremium == true,
                    item?.isKids == true,
                ),
            )
            // Same completion step as branch 0, except that the comparator is built with 1.
            if (++counter.element == total) {
                if (items.size > 1) {
                    items.sortWith(FavoritesComparator(genreMap, 1))
                }
                activity.getSharedPreferences("favorites_cache", 0)
                    .edit()
                    .putString("favorites_list", Gson().toJson(items))
                    .apply()
                val refreshed = MinhaListaActivity.filterFavoritesByContinueWatching(
                    FavoritesStore.getFavorites(activity) + items,
                )
                cachedList.clear()
                cachedList.addAll(refreshed)
                displayList.clear()
                displayList.addAll(refreshed)
                adapter.notifyDataSetChanged()
                MinhaListaActivity.onFavoritesLoaded(displayList, activity)
            }
            Unit
        }
    }
}
