/*
 * Raises by one the boost count of one entry in a document's "data" list, inside a Firestore
 * transaction. The document is read, its list elements that are maps are copied, and the first
 * entry whose numeric contentId equals contentId and whose mediaType matches ignoring case is
 * replaced by a copy with "boosts" plus one. Only when a match is found is the document written
 * back. Nothing is written when no entry matches, and the function always returns null.
 */
package app.callbacks

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction
import java.util.ArrayList
import java.util.Locale

/** Increments the boost count of the entry matching contentId and mediaType. */
class BoostTransaction(val docRef: DocumentReference, val contentId: Int, val mediaType: String) : Transaction.Function<Any?> {
    override fun apply(tr: Transaction): Any? {
        val snapshot = tr.get(docRef)
        var boosts = 0
        val data = snapshot.get("data")
        // A missing "data" field, or one that is not a list, leaves entries empty, so no entry can
        // match and nothing is written.
        val rawList = if (data is List<*>) data else null
        val entries = if (rawList != null) {
            val maps = ArrayList<Map<*, *>>()
            for (item in rawList) {
                // Items that are not maps are skipped, so they are also absent from the list that
                // gets written back.
                val map = if (item is Map<*, *>) item else null
                if (map != null) {
                    maps.add(map)
                }
            }
            maps.toMutableList()
        } else {
            ArrayList<Map<*, *>>()
        }
        val size = entries.size
        var index = 0
        var position = 0
        var foundIndex = -1
        // index and position move together, so a match at the third element stops with position 3
        // and index 2, and foundIndex becomes 2.
        while (true) {
            if (position >= size) {
                break
            }
            val element = entries[position]
            position++
            val entry = element as Map<*, *>
            val idValue = entry["contentId"]
            val idNumber = if (idValue is Number) idValue else null
            // toInt truncates, so a stored 7.9 matches a contentId of 7.
            if (idNumber != null && idNumber.toInt() == contentId) {
                val typeValue = entry["mediaType"]
                val typeString = if (typeValue is String) typeValue else null
                // A missing or non-string mediaType gives null, which never equals the non-null
                // wanted type, so that entry is passed over.
                val entryType = typeString?.lowercase(Locale.ROOT)
                val wantedType = mediaType.lowercase(Locale.ROOT)
                if (entryType == wantedType) {
                    foundIndex = index
                    break
                }
            }
            index++
        }
        if (foundIndex >= 0) {
            val map = (entries[foundIndex] as Map<*, *>).toMutableMap() as MutableMap<String, Any?>
            val boostsValue = map["boosts"]
            // A missing or non-numeric "boosts" counts as 0, so the first boost stores 1, and a
            // stored 4 becomes 5.
            val boostsNumber = if (boostsValue is Number) boostsValue else null
            if (boostsNumber != null) {
                boosts = boostsNumber.toInt()
            }
            map["boosts"] = boosts + 1
            entries[foundIndex] = map
            // A set without merge options replaces the whole document, so fields other than "data"
            // are not kept.
            tr.set(docRef, mapOf(Pair("data", entries)))
        }
        return null
    }
}
