/*
 * Removes one pending order, inside a Firestore transaction, from the list kept in the "data"
 * field of one document. The list is read, its non-map entries dropped, and the first entry whose
 * id and userId both match is located. The entry's status must be pendente, a missing status
 * counting as pendente. Any failure throws, which aborts the transaction so nothing is written.
 */
package app.callbacks

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Transaction
import app.feed.BoostRequest

class PendingOrderRemover(
    val orderRef: DocumentReference,
    val orderKey: BoostRequest,
    val userId: String
) : Transaction.Function<Any?> {

    @Throws(FirebaseFirestoreException::class)
    override fun apply(transaction: Transaction): Any? {
        val fieldPair = orderRef
        val snapshot = transaction.get(fieldPair)
        val o = snapshot.get("data")
        // A missing or non-list "data" gives an empty list, so the lookup below fails with "not
        // found".
        val iterable = if (o is List<*>) o else null
        val s1: MutableList<Map<*, *>> =
            if (iterable != null) {
                // Entries that are not maps are dropped here and are therefore gone after the
                // write.
                val collection: ArrayList<Map<*, *>> = ArrayList()
                for (element in iterable) {
                    val map = if (element is Map<*, *>) element else null
                    if (map != null) {
                        collection.add(map)
                    }
                }
                collection.toMutableList()
            } else {
                ArrayList()
            }
        val size = s1.size
        var currentIndex = 0
        // -1 is the not-found marker; it stays -1 unless both id and userId match.
        var i = -1
        var position = 0
        while (position < size) {
            val map = s1.get(position)
            position++
            val o2 = map.get("id")
            // An entry with the right id but another userId is skipped and the scan continues.
            if ((if (o2 is String) o2 else null) == orderKey.orderId) {
                val o3 = map.get("userId")
                if ((if (o3 is String) o3 else null) == userId) {
                    i = currentIndex
                    break
                }
            }
            currentIndex++
        }
        if (i < 0) {
            throw IllegalStateException("Pedido não encontrado")
        }
        val m = s1.get(i)
        val o4Alt = m.get("status")
        val status = (if (o4Alt is String) o4Alt else null) ?: "pendente"
        if (!status.equals("pendente", ignoreCase = true)) {
            throw IllegalStateException("Pedido não está pendente")
        }
        s1.removeAt(i)
        // set without merge replaces the whole document, leaving only the shortened "data" list.
        transaction.set(fieldPair, mapOf(Pair("data", s1)))
        return null
    }
}
