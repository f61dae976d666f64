/*
 * Takes the result of a catalogue lookup and acts on it on the UI thread. A found item gets a
 * dialog that can open it. A null result builds an order map and appends it to the data list of
 * pedidos/all inside a Firestore transaction. Progress is shown before the transaction and hidden
 * in the success listener.
 */
package app.callbacks

import androidx.appcompat.app.AlertDialog
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.model.ContentItem
import java.util.UUID

/**
 * Catalogue lookup of the title picked in the new-order search (kind 0). A content already in the
 * catalogue is offered to open instead; otherwise the user's "pendente" order is appended to
 * pedidos/all (MyOrdersActionCallback 0 on success, OrdersFailureListener2 0 on failure).
 */
class OrderLookupCallback(
    @JvmField val collectionType: String,
    @JvmField val activity: MyOrdersActivity,
    @JvmField val item: SearchItem,
    @JvmField val type: String,
    @JvmField val kind: Int,
) : (ContentItem?) -> Unit {

    override fun invoke(found: ContentItem?) {
        // The whole result is handled on the UI thread, because the lookup may call back from
        // another thread.
        activity.runOnUiThread {
            if (found != null) {
                AlertDialog.Builder(activity)
                    .setTitle("Conteúdo já disponível")
                    .setMessage("\"${found.title}\" já está no catálogo.")
                    .setPositiveButton("Abrir", OpenContentDialogListener(0, activity, found))
                    .setNegativeButton("Fechar", null)
                    .show()
            } else {
                addOrder()
            }
        }
    }

    private fun addOrder() {
        // Without a signed-in user, nothing happens and the progress bar is not shown.
        val uid = activity.auth.value.currentUser?.uid ?: return
        // "series" maps to "tv", and any other collection type maps to "movie".
        val mediaType = if (collectionType == "series") "tv" else "movie"
        val order = hashMapOf<String, Any?>(
            "id" to UUID.randomUUID().toString(),
            "mediaType" to mediaType,
            "contentId" to item.itemId,
            "userId" to uid,
            "createdAt" to System.currentTimeMillis(),
            "status" to "pendente",
            "title" to item.title,
            "year" to item.year,
            "posterPath" to item.posterPath,
            "boosts" to 0,
        )
        activity.progress.visibility = android.view.View.VISIBLE
        val db = FirebaseFirestore.getInstance()
        val ref = db.collection("pedidos").document("all")
        // The list is read and rewritten inside one transaction. A concurrent append makes
        // Firestore retry instead of dropping either entry.
        db.runTransaction { tr ->
            val snap = tr.get(ref)
            // If data is missing or is not a list, a new list holding only this order is started.
            val list = (snap.get("data") as? List<*>)?.toMutableList() ?: ArrayList<Any?>()
            list.add(order)
            tr.set(ref, mapOf("data" to list))
            null
        }
            .addOnSuccessListener {
                // Progress is hidden here only on success. The failure side is handled by
                // OrdersFailureListener2.
                activity.progress.visibility = android.view.View.GONE
                MyOrdersActionCallback(activity, 0).invoke(null)
            }
            .addOnFailureListener(OrdersFailureListener2(activity, 0))
    }
}
