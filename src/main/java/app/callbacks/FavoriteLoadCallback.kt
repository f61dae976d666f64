package app.callbacks

import app.ads2.FavoritesStore
import app.feed.FavoritesAdapter
import com.google.gson.Gson
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Catalogue lookup of one account favourite on the "my list" screen (kind 0 film, 1 series).
 * Found items join [items]; when every lookup is back (done == total) they are ordered by the time
 * they were favourited (newest first), cached and shown after the device's own favourites
 * (FavoritesStore), as FavoritesSyncTask does.
 */
class FavoriteLoadCallback(
    @JvmField val tmdbId: Int,
    @JvmField val activity: MinhaListaActivity,
    @JvmField val items: ArrayList<ContentItem>,
    @JvmField val type: String,
    @JvmField val done: Ref.IntRef,
    @JvmField val total: Int,
    @JvmField val rowDataList: ArrayList<*>,
    @JvmField val contents: ArrayList<ContentItem>,
    @JvmField val adapter: FavoritesAdapter,
    @JvmField val favoritedAt: Map<String, Long>,
    @JvmField val kind: Int,
) : (ContentItem?) -> Unit {

    override fun invoke(found: ContentItem?) {
        activity.runOnUiThread {
            if (found != null) items.add(found)
            done.element++
            if (done.element == total) {
                val ordered = items.sortedByDescending { item ->
                    val t = if (item.type == "tv") "series" else item.type
                    favoritedAt["$t:${item.tmdbId}"] ?: 0L
                }
                activity.getSharedPreferences("favorites_cache", 0).edit()
                    .putString("favorites_list", Gson().toJson(ordered)).apply()
                contents.clear()
                contents.addAll(ordered)
                val shown = MinhaListaActivity.filterFavoritesByContinueWatching(FavoritesStore.getFavorites(activity) + ordered)
                MinhaListaActivity.onFavoritesLoaded(ArrayList(shown), activity)
            }
        }
    }
}
