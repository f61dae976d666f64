/*
 * Keeps a local favorites list in the favorites_local preferences file as three entries. One is a
 * string set of keys used for membership checks, one is a Gson-encoded map from key to item, and
 * one is a Gson-encoded list of keys in the order they were added. toggleFavorite writes all
 * three, isFavorite reads only the key set, and getFavorites joins the set, the map and the order
 * list to rebuild the item list newest first.
 */
package app.ads2

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.model.ContentItem

object FavoritesStore {
    private val gson by lazy { Gson() }

    fun keyOf(it: ContentItem): String {
        val vl = it.viewingLink?.trim().orEmpty()
        return if (vl.isNotEmpty() && vl.startsWith("xtream://", ignoreCase = true)) {
            "v:$vl"
        } else {
            val t = it.type?.trim()?.lowercase()?.ifBlank { "movie" } ?: "movie"
            "t:$t:id:${it.tmdbId}"
        }
    }

    fun isFavorite(ctx: Context, item: ContentItem): Boolean {
        val k = keyOf(item)
        val prefs = ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
        val set = prefs.getStringSet("keys", emptySet()) ?: emptySet()
        return set.contains(k)
    }

    fun getFavorites(ctx: Context): List<ContentItem> {
        val prefs = ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
        val keys = prefs.getStringSet("keys", emptySet()) ?: emptySet()
        if (keys.isEmpty()) return emptyList()
        val items = loadItems(ctx)
        // Order list holds insertion order
        val order = loadOrder(ctx)
        // A key that is in the set but missing from the items map is skipped, so the result can be
        // shorter than keys.size.
        val out = ArrayList<ContentItem>(keys.size)
        // Add ordered items first, newest first
        for (k in order.asReversed()) if (keys.contains(k)) items[k]?.let { out.add(it) }
        // Then add any remaining items not in order (fallback)
        for (k in keys) if (!order.contains(k)) items[k]?.let { out.add(it) }
        return out
    }

    /**
     * Returns an empty map when nothing is stored or the JSON fails to parse, so an unreadable
     * entry reads as no items.
     */
    fun loadItems(ctx: Context): LinkedHashMap<String, ContentItem> {
        return try {
            val prefs = ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
            val s = prefs.getString("items", null) ?: return LinkedHashMap()
            val type = object : TypeToken<Map<String, ContentItem>>() {}.type
            val map: Map<String, ContentItem> = gson.fromJson(s, type) ?: emptyMap()
            LinkedHashMap(map)
        } catch (_: Throwable) { LinkedHashMap() }
    }

    /**
     * Same fallback as loadItems: an absent or unparsable order entry gives an empty list.
     */
    fun loadOrder(ctx: Context): ArrayList<String> {
        return try {
            val prefs = ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
            val s = prefs.getString("order", null) ?: return ArrayList()
            val type = object : TypeToken<List<String>>() {}.type
            val list: List<String> = gson.fromJson(s, type) ?: emptyList()
            ArrayList(list)
        } catch (_: Throwable) { ArrayList() }
    }

    /**
     * Returns the new state: true when the item was added and false when it was removed.
     */
    fun toggleFavorite(ctx: Context, item: ContentItem): Boolean {
        val next = !isFavorite(ctx, item)
        val k = keyOf(item)
        val prefs = ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
        val set = (prefs.getStringSet("keys", emptySet()) ?: emptySet()).toMutableSet()
        val items = loadItems(ctx)
        val order = loadOrder(ctx)
        if (next) {
            set.add(k)
            items[k] = item
            // append to order
            if (!order.contains(k)) order.add(k)
        } else {
            set.remove(k)
            items.remove(k)
            order.remove(k)
        }
        // Each entry is written with its own apply call. runCatching keeps a JSON encoding error
        // in items or order from throwing, while the key set above is saved either way.
        prefs.edit().putStringSet("keys", set).apply()
        runCatching {
            ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
                .edit().putString("items", gson.toJson(items)).apply()
        }
        runCatching {
            ctx.getSharedPreferences("favorites_local", Context.MODE_PRIVATE)
                .edit().putString("order", gson.toJson(order)).apply()
        }
        return next
    }
}
