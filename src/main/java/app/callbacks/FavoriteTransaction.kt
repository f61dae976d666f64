/*
 * Builds Firestore transaction bodies that read one document, rewrite the "favoritos" list inside
 * its "data" map, and write the whole map back. The kind value picks the action: 0 and any value
 * other than 1 or 2 remove matching entries, while 1 adds a movie entry and 2 adds a series entry.
 * Each branch reads with transaction.get before calling transaction.update, because Firestore
 * transactions need reads before writes. The Transaction returned by update becomes the function's
 * result.
 */
package app.callbacks

import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction

/**
 * Firestore transactions on the "favoritos" list inside a document's "data" map.
 *
 * Cases:
 * 0: DetalhesFilmeActivity: removes entries matched by ContentFilter(tmdbId, 0)
 * 1: DetalhesFilmeActivity: adds a movie entry unless one with the same tmdbId and type exists
 * 2: DetalhesSeriesActivity: adds a series entry unless one with the same tmdbId and type exists
 * other: DetalhesSeriesActivity: removes entries matched by ContentFilter(tmdbId, 1)
 */
class FavoriteTransaction(
    val ref: DocumentReference,
    val tmdbId: Int,
    val kind: Int,
) : Transaction.Function<Any> {
    @Throws(FirebaseFirestoreException::class)
    override fun apply(transaction: Transaction): Any = when (kind) {
        0 -> {
            val snap = transaction.get(ref)
            val data = snap.get("data") as? Map<*, *>
            // A missing "data" map or a non-list "favoritos" value starts from an empty list, so a
            // removal writes back an empty list.
            val list = (data?.get("favoritos") as? List<Any?>)?.toMutableList() ?: ArrayList<Any?>()
            list.removeAll { ContentFilter(tmdbId, 0).invoke(it) as Boolean }
            val map = HashMap<String, Any?>()
            // The other string-keyed entries of "data" are copied over, so only "favoritos"
            // changes when the whole map replaces the stored one.
            data?.entries?.filter { it.key is String }?.associateTo(map) { it.key as String to it.value }
            map["favoritos"] = list
            transaction.update(ref, "data", map)
        }
        1 -> {
            val snap = transaction.get(ref)
            val data = snap.get("data") as? Map<*, *>
            val favoritos = (data?.get("favoritos") as? List<Any?>)?.toMutableList() ?: ArrayList<Any?>()
            val newItem = mapOf(
                "tmdbId" to tmdbId,
                "type" to "movie",
                "createdAt" to System.currentTimeMillis(),
            )
            Log.d("DetalhesFilmeLog", "Favoritos antes: $favoritos")
            Log.d("DetalhesFilmeLog", "Adicionando: $newItem")
            // Ids are compared as Long, so a stored 550L matches tmdbId 550. An entry with the
            // same id but type "series" is not a duplicate here.
            val exists = favoritos.any {
                (it as? Map<*, *>)?.let { m ->
                    (m["tmdbId"] as? Number)?.toLong() == tmdbId.toLong() && m["type"] == "movie"
                } == true
            }
            if (!exists) {
                favoritos.add(newItem)
            }
            Log.d("DetalhesFilmeLog", "Favoritos depois: $favoritos")
            val newData = HashMap<String, Any?>()
            data?.entries?.filter { it.key is String }?.associateTo(newData) { it.key as String to it.value }
            newData["favoritos"] = favoritos
            Log.d("DetalhesFilmeLog", "newData[\"favoritos\"]: ${newData["favoritos"]}")
            transaction.update(ref, "data", newData)
        }
        2 -> {
            val snap = transaction.get(ref)
            val data = snap.get("data") as? Map<*, *>
            val favoritos = (data?.get("favoritos") as? List<Any?>)?.toMutableList() ?: ArrayList<Any?>()
            val newItem = mapOf(
                "tmdbId" to tmdbId,
                "type" to "series",
                "createdAt" to System.currentTimeMillis(),
            )
            val exists = favoritos.any {
                (it as? Map<*, *>)?.let { m ->
                    (m["tmdbId"] as? Number)?.toLong() == tmdbId.toLong() && m["type"] == "series"
                } == true
            }
            if (!exists) {
                favoritos.add(newItem)
            }
            val newData = HashMap<String, Any>()
            // Unlike the other branches, entries of "data" whose values are null are left out of
            // the map that is written back.
            data?.entries?.filter { it.key is String && it.value != null }?.associateTo(newData) { it.key as String to it.value!! }
            newData["favoritos"] = favoritos
            transaction.update(ref, "data", newData)
        }
        else -> {
            val snap = transaction.get(ref)
            val data = snap.get("data") as? Map<*, *>
            val list = (data?.get("favoritos") as? List<Any?>)?.toMutableList() ?: ArrayList<Any?>()
            // Only entries for which ContentFilter(tmdbId, 1) returns true are removed. Everything
            // else in the list keeps its order.
            list.removeAll { ContentFilter(tmdbId, 1).invoke(it) as Boolean }
            val map = HashMap<String, Any?>()
            data?.entries?.filter { it.key is String }?.associateTo(map) { it.key as String to it.value }
            map["favoritos"] = list
            transaction.update(ref, "data", map)
        }
    }
}
