/*
 * Rewrites the status of matching orders in a Firestore document that keeps every order in one
 * data list. From that document's snapshot it copies the list, replaces each entry whose mediaType
 * and contentId match, and writes the whole list back to pedidos/all. Success and failure go to
 * listener objects built with the activity.
 */
package app.callbacks

import android.widget.Toast
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.ManageOrdersActivity

class OrderStatusUpdater(
    private val mediaType: String,
    private val contentId: Int,
    private val status: String,
    private val denialReason: String?,
    private val activity: ManageOrdersActivity
) : (Any?) -> Unit {
    override fun invoke(snapshot: Any?) {
        val doc = snapshot as DocumentSnapshot
        val data = (doc["data"] as? List<*>).orEmpty()
            .mapNotNull { item ->
                @Suppress("UNCHECKED_CAST")
                item as? Map<String, Any?>
            }
            .toMutableList()

        var found = false
        for (index in data.indices) {
            val item = data[index]
            // The type check ignores case, and Number.toInt lets a stored Long such as 42L match
            // contentId 42; a missing field never matches.
            val typeMatches = (item["mediaType"] as? String)?.lowercase() == mediaType.lowercase()
            val idMatches = (item["contentId"] as? Number)?.toInt() == contentId
            if (!typeMatches || !idMatches) continue

            found = true
            val updatedItem = item.toMutableMap()
            updatedItem["status"] = status
            // A denial reason is kept only for status negado with non-blank text; any other status
            // drops an earlier reason.
            if (status.equals("negado", ignoreCase = true) && !denialReason.isNullOrBlank()) {
                updatedItem["denialReason"] = denialReason
            } else {
                updatedItem.remove("denialReason")
            }
            data[index] = updatedItem
        }

        if (!found) {
            Toast.makeText(activity, "Nenhum pedido encontrado", Toast.LENGTH_SHORT).show()
            return
        }

        // set replaces the whole document, so list items that were not maps and were dropped by
        // mapNotNull are not written back.
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("pedidos").document("all")
            .set(mapOf("data" to data))
            .addOnSuccessListener(SuccessListenerAdapter(ActivityCallback(activity, status, mediaType, contentId), 0))
            .addOnFailureListener(OrdersFailureListener(activity, 3))
    }

}
