package app.callbacks

import android.content.DialogInterface
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.jalritra.plus.ManageOrdersActivity

/**
 * Confirm button of the admin orders dialogs for one content (contentId, mediaType):
 * action 2 marks its orders "adicionado", action 1 notifies the users who asked for it, and
 * action 0 removes all of its orders from the pedidos/all document.
 */
class OrderStatusHandler(
    @JvmField val contentId: Int,
    @JvmField val action: Int,
    @JvmField val activity: ManageOrdersActivity,
    @JvmField val mediaType: String?,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val type = mediaType ?: ""
        when (action) {
            2 -> activity.fetchOrderForNotification(contentId, type, "adicionado", null)
            1 -> activity.sendOrderNotification(contentId, type)
            else -> {
                val db = FirebaseFirestore.getInstance()
                val ref = db.collection("pedidos").document("all")
                db.runTransaction { transaction ->
                    val doc = transaction.get(ref)
                    val kept = (doc.get("data") as? List<*>).orEmpty().filter { entry ->
                        val order = entry as? Map<*, *> ?: return@filter true
                        val sameType = (order["mediaType"] as? String)?.lowercase() == type.lowercase()
                        val sameId = (order["contentId"] as? Number)?.toInt() == contentId
                        !(sameType && sameId)
                    }
                    transaction.set(ref, mapOf("data" to kept), SetOptions.merge())
                }
                    .addOnSuccessListener { ManageOrdersCallback(activity, 2).invoke(null) }
                    .addOnFailureListener(OrdersFailureListener(activity, 4))
            }
        }
    }
}
