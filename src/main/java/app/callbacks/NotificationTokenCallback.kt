/*
 * A users query snapshot becomes a list of distinct FCM tokens. With no tokens, loading stops and
 * a toast is shown. Otherwise a fresh Firebase ID token is requested, and MultiTaskCallback starts
 * at index 0 with the title, message and payload.
 */
package app.callbacks

import android.widget.Toast
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.QuerySnapshot
import com.jalritra.plus.NotificationsActivity
import org.json.JSONObject
import app.callbacks.SuccessListenerAdapter as SuccessListener
import kotlin.jvm.internal.Ref

class NotificationTokenCallback(
    private val toAll: Boolean,
    private val freeOnly: Boolean,
    private val activity: NotificationsActivity,
    private val user: FirebaseUser,
    private val title: String,
    private val message: String,
    private val holder: Ref.ObjectRef<*>,
    private val payload: JSONObject
) : (QuerySnapshot) -> Unit {

    override fun invoke(snapshot: QuerySnapshot) {
        val docs = snapshot.documents
        // Filtering only applies when the send is not to all users and is free-only. A doc with no
        // data map is kept, and a missing premium flag counts as non-premium.
        val filtered = if (!toAll && freeOnly) docs.filter { doc ->
            val data = doc.get("data") as? Map<*, *> ?: return@filter true
            val premium = data["premium"] as? Boolean ?: false
            !premium
        } else {
            docs
        }
        // Docs with no data map or no string token are skipped. A blank token is dropped, and the
        // rest are trimmed.
        val tokens = filtered.mapNotNull { doc ->
            val data = doc.get("data") as? Map<*, *> ?: return@mapNotNull null
            (data["fcm_token"] as? String)?.takeIf { !it.isBlank() }?.trim()
        }
        // After trimming, ["a", "a", "b"] becomes ["a", "b"], keeping first-seen order.
        val distinct = tokens.toSet().toList()
        if (distinct.isEmpty()) {
            activity.setLoading(false)
            Toast.makeText(activity, "Nenhum FCM token encontrado nos usu\u00e1rios", Toast.LENGTH_LONG).show()
        } else {
            val finalTitle = title
            val finalMsg = message
            val finalPayload = payload
            // Passing true forces the ID token to refresh before the send starts.
            user.getIdToken(true)
                .addOnSuccessListener(SuccessListener(MultiTaskCallback(activity, distinct, finalTitle, finalMsg, holder, finalPayload, 0), 13))
                .addOnFailureListener(FailureListener(activity, 1))
        }
    }
}
