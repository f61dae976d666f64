/*
 * Keeps a signed-in user's favourite titles in two places: a list under data.favoritos in the
 * Firestore document users/{uid}, and a local JSON copy in shared preferences. toggleFavorite
 * flips an entry inside a Firestore transaction. Only after that commits does it update the local
 * copy, and when the title was added it fetches the full item first. refreshFavoriteState reads
 * the server list, and both it and a failed toggle fall back to the local copy. Titles match on
 * tmdbId plus a type that is trimmed, lower-cased, and has "tv" treated as "series".
 */
package com.jalritra.plus.tv

import android.content.Context
import helpers.TextReaders
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Transaction
import com.jalritra.plus.model.ContentItem

object TvFavoritesUtil {

    /**
     * Answers from the local copy only, with no network call; a stored item with a null type is
     * compared as an empty string, so it never matches a real type.
     */
    fun isFavoriteCached(context: Context, tmdbId: Int, type: String): Boolean {
        val normalized = normalizeType(type)
        return TextReaders.loadFavorites(context)
            .any { it.tmdbId == tmdbId && normalizeType(it.type ?: "") == normalized }
    }

    fun toggleFavorite(context: Context, item: ContentItem, onDone: (success: Boolean, isFavorite: Boolean) -> Unit) {
        // Without a signed-in user there is no document to change, so the call reports failure and
        // not favourite.
        val user = FirebaseAuth.getInstance().currentUser ?: run {
            onDone(false, false); return
        }
        val tmdbId = item.tmdbId
        val type = normalizeType(item.type ?: "")
        // An id of zero or below, or a blank type, is rejected before any Firestore work; for
        // example, type "  " normalizes to "" and stops here.
        if (tmdbId <= 0 || type.isBlank()) {
            onDone(false, false); return
        }

        val db = FirebaseFirestore.getInstance()
        val ref = db.collection("users").document(user.uid)
        // Firestore may run the transaction body more than once on contention, so the body only
        // reads and writes through tx; the boolean it returns is the favourite state after the
        // commit.
        db.runTransaction { tx -> toggleFavoriteTransaction(ref, tmdbId, type, tx) }.addOnSuccessListener { nowFav ->
            if (nowFav) {
                // Fetch the full item before caching it as a favorite
                ensureItemData(context, item) { hydrated ->
                    updateFavoritesCache(context, hydrated, true)
                    onDone(true, true)
                }
            } else {
                // Removal needs no fetched data, because the cache drops entries by tmdbId and
                // normalized type alone.
                updateFavoritesCache(context, item, false)
                onDone(true, false)
            }
        }.addOnFailureListener {
            // When the transaction fails nothing was written, so the reported state is whatever
            // the local copy already held.
            onDone(false, isFavoriteCached(context, tmdbId, type))
        }
    }

    fun refreshFavoriteState(context: Context, tmdbId: Int, type: String, onResult: (Boolean) -> Unit) {
        val user = FirebaseAuth.getInstance().currentUser ?: run { onResult(false); return }
        FirebaseFirestore.getInstance()
            .collection("users")
            .document(user.uid)
            .get()
            .addOnSuccessListener { snap ->
                val normalizedType = normalizeType(type)
                // A missing data map or favoritos list yields an empty list, and non-map entries
                // are skipped, so the answer is then false.
                val data = snap.get("data") as? Map<*, *>
                val favs = (data?.get("favoritos") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                onResult(favs.any { entry ->
                    val entryId = (entry["tmdbId"] as? Number)?.toInt() ?: -1
                    val entryType = normalizeType(entry["type"] as? String ?: "")
                    entryId == tmdbId && entryType == normalizedType
                })
            }
            .addOnFailureListener { onResult(isFavoriteCached(context, tmdbId, type)) }
    }

    fun ensureItemData(context: Context, item: ContentItem, onReady: (ContentItem) -> Unit) {
        val tmdbId = item.tmdbId
        val type = normalizeType(item.type ?: "")
        // An invalid id or type skips the lookup and hands back the item unchanged.
        if (tmdbId <= 0 || type.isBlank()) {
            onReady(item)
            return
        }
        com.jalritra.plus.repository.ContentsRepository.getByTmdbId(context, tmdbId, type) { full ->
            onReady(full ?: item)
        }
    }

    /** Transaction body of toggleFavorite: flips the favourite in data.favoritos; returns the new state. */
    @JvmStatic
    fun toggleFavoriteTransaction(ref: DocumentReference, tmdbId: Int, type: String, tx: Transaction): Boolean {
        // The read comes before any write, as Firestore transactions require.
        val snap = tx.get(ref)
        val data = snap.get("data") as? Map<*, *>
        val favs = (data?.get("favoritos") as? List<*>)?.toMutableList() ?: mutableListOf()

        // Example: a stored {tmdbId: 550, type: "TV"} matches a call with 550 and "series",
        // because the stored type is normalized while the argument is expected to be normalized
        // already.
        val exists = favs.any { raw -> isSameFavorite(tmdbId, type, raw) }
        val newFav = !exists

        if (exists) {
            // removeAll drops every matching entry, so duplicates left by earlier writes are
            // cleared together.
            favs.removeAll { raw -> isSameFavorite(tmdbId, type, raw) }
        } else {
            val entry = mapOf(
                "tmdbId" to tmdbId,
                "type" to type,
                "createdAt" to System.currentTimeMillis()
            )
            // avoid duplicates
            if (!favs.any { raw -> isSameFavorite(tmdbId, type, raw) }) favs.add(entry)
        }

        // The rest of the data map is copied so that replacing the whole "data" field keeps its
        // other keys; non-string keys and null values are left out of the copy.
        val updatedData = HashMap<String, Any?>().apply {
            data?.forEach { (k, v) -> if (k is String && v != null) this[k] = v }
        }
        updatedData["favoritos"] = favs
        // Firestore's update fails on a document that does not exist, which fails the transaction
        // and makes toggleFavorite report false.
        tx.update(ref, "data", updatedData)
        return newFav
    }

    // Static entry points of the merged lambda classes (TvMultiHandler, SuccessDispatcher,
    // FailureDispatcher, repository TvFavoritesCallback).

    @JvmStatic
    fun ensureItemDataCallback(onReady: Function1<ContentItem, Any?>, item: ContentItem, full: ContentItem?): Any {
        onReady.invoke(full ?: item)
        return Unit
    }

    @JvmStatic
    fun onHydratedItem(context: Context, onDone: Function2<Boolean, Boolean, Any?>, hydrated: ContentItem): Any {
        // Mirrors the success branch of toggleFavorite: the cache is written first, then
        // onDone(true, true).
        updateFavoritesCache(context, hydrated, true)
        onDone.invoke(true, true)
        return Unit
    }

    @JvmStatic
    fun onToggleFailure(onDone: Function2<Boolean, Boolean, Any?>, context: Context, tmdbId: Int, type: String, e: Exception) {
        // The exception is ignored; the caller receives the cached state instead.
        onDone.invoke(false, isFavoriteCached(context, tmdbId, type))
    }

    @JvmStatic
    fun onRefreshFailure(onResult: Function1<Boolean, Any?>, context: Context, tmdbId: Int, type: String, e: Exception) {
        onResult.invoke(isFavoriteCached(context, tmdbId, type))
    }

    /** The account document: is this tmdbId and type among data.favoritos? */
    @JvmStatic
    fun onFavoritesSnapshot(type: String, onResult: Function1<Boolean, Any?>, tmdbId: Int, snap: DocumentSnapshot): Any {
        val normalizedType = normalizeType(type)
        val data = snap.get("data") as? Map<*, *>
        val favs = (data?.get("favoritos") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
        onResult.invoke(favs.any { entry ->
            val entryId = (entry["tmdbId"] as? Number)?.toInt() ?: -1
            entryId == tmdbId && normalizeType(entry["type"] as? String ?: "") == normalizedType
        })
        return Unit
    }

    @JvmStatic
    fun forwardResult(callback: Function1<Any?, Any?>, value: Any?) {
        callback.invoke(value)
    }

    @JvmStatic
    fun forwardToggleResult(callback: Function1<Any?, Any?>, value: Any?) {
        callback.invoke(value)
    }

    /** Cached favourite with this tmdbId and (normalized) type. */
    @JvmStatic
    fun matchesCachedItem(tmdbId: Int, type: String, item: ContentItem): Boolean =
        item.tmdbId == tmdbId && normalizeType(item.type ?: "") == type

    /** Account favourite entry (a map with tmdbId and type) for this tmdbId and type. */
    @JvmStatic
    fun matchesFavoriteEntry(tmdbId: Int, type: String, raw: Any?): Boolean = isSameFavorite(tmdbId, type, raw)

    private fun isSameFavorite(tmdbId: Int, type: String, raw: Any?): Boolean {
        // A non-map entry, or one whose tmdbId is missing or not a number, never matches.
        val map = raw as? Map<*, *> ?: return false
        val entryId = (map["tmdbId"] as? Number)?.toInt() ?: return false
        val entryType = normalizeType(map["type"] as? String ?: "")
        // Only the stored type is normalized here, so callers must pass "series" rather than "tv".
        return entryId == tmdbId && entryType == type
    }

    private fun normalizeType(raw: String): String {
        val lower = raw.lowercase(java.util.Locale.ROOT).trim()
        // Example: " TV " becomes "tv" and then "series"; "Movie" becomes "movie".
        return if (lower == "tv") "series" else lower
    }

    private fun updateFavoritesCache(context: Context, item: ContentItem, favorited: Boolean) {
        // Any failure while reading, serializing or saving is swallowed, so the local copy can lag
        // behind Firestore without the caller knowing.
        runCatching {
            val current = TextReaders.loadFavorites(context).toMutableList()
            val targetType = normalizeType(item.type ?: "")
            // Removing first and then inserting at index 0 keeps one entry per title, with the
            // newest favourite at the front.
            current.removeAll { it.tmdbId == item.tmdbId && normalizeType(it.type ?: "") == targetType }
            if (favorited) {
                current.add(0, item)
            }
            val json = com.google.gson.Gson().toJson(current)
            context.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE)
                .edit().putString("favorites_list", json).apply()
        }
    }
}
