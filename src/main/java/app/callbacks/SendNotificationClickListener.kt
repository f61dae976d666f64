/*
 * Handles button clicks on the notifications screen. Mode 0 and any mode other than 1 close the
 * activity, while mode 1 validates the form and sends a notification. It reads title, body and
 * optional JSON data, builds an action payload from the selected radio button, and checks that a
 * Firebase user is signed in. It then queries the Firestore users collection, optionally limited
 * to premium users, and hands the results, form values and payload to NotificationTokenCallback
 * through SuccessListenerAdapter; failures go to FailureListener.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.jalritra.plus.NotificationsActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject
import app.callbacks.SuccessListenerAdapter as SuccessListener2

class SendNotificationClickListener(
    private val activity: NotificationsActivity,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                activity.finish()
            }
            1 -> {
                val act = activity
                // Null text becomes an empty string and every field is trimmed, so input made only
                // of spaces counts as empty.
                val title = act.binding.editTitle.text?.toString()?.trim() ?: ""
                val body = act.binding.editBody.text?.toString()?.trim() ?: ""
                val dataJson = act.binding.editData.text?.toString()?.trim() ?: ""
                if (title.isEmpty() || body.isEmpty()) {
                    Toast.makeText(act, "Preencha título e mensagem", Toast.LENGTH_SHORT).show()
                    return
                }
                // Stays null when the data field is empty. It is wrapped in a Ref because the
                // callback receives the holder.
                val dataRef = Ref.ObjectRef<JSONObject?>()
                if (dataJson.isNotEmpty()) {
                    try {
                        dataRef.element = JSONObject(dataJson)
                    } catch (e: Exception) {
                        Toast.makeText(act, "JSON de dados inválido", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
                val selectedId = act.binding.radioAction.checkedRadioButtonId
                // Build the action payload for the selected notification type
                val action: JSONObject? = when (selectedId) {
                    act.binding.radioMovie.id -> {
                        val picked = act.findMatchingContent("movie")
                        // A picked item's tmdbId is used when present. Otherwise the typed ID is
                        // used, and a non-numeric entry such as "abc" gives null.
                        val id = picked?.tmdbId ?: act.binding.editContentId.text?.toString()?.trim()?.toIntOrNull()
                        Log.d("NotificationsActivityLog", "sendNotification movie chosen='${picked?.title}' tmdbId=${picked?.tmdbId} fallbackId=${act.binding.editContentId.text}")
                        if (id == null) {
                            Toast.makeText(act, "Selecione um conteúdo ou informe um TMDB ID válido", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val payload = JSONObject()
                        payload.put("action", "OPEN_DETAILS")
                        payload.put("mediaType", "movie")
                        // The id is sent as a string, e.g. 550 becomes "550".
                        payload.put("contentId", id.toString())
                        payload
                    }
                    act.binding.radioSeries.id -> {
                        val picked = act.findMatchingContent("series")
                        val id = picked?.tmdbId ?: act.binding.editContentId.text?.toString()?.trim()?.toIntOrNull()
                        Log.d("NotificationsActivityLog", "sendNotification series chosen='${picked?.title}' tmdbId=${picked?.tmdbId} fallbackId=${act.binding.editContentId.text}")
                        if (id == null) {
                            Toast.makeText(act, "Selecione um conteúdo ou informe um TMDB ID válido", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val payload = JSONObject()
                        payload.put("action", "OPEN_DETAILS")
                        payload.put("mediaType", "series")
                        payload.put("contentId", id.toString())
                        payload
                    }
                    // A link action needs only a non-empty URL; its format is not checked here.
                    act.binding.radioLink.id -> {
                        val url = act.binding.editLinkUrl.text?.toString()?.trim() ?: ""
                        if (url.isEmpty()) {
                            Toast.makeText(act, "Informe uma URL", Toast.LENGTH_SHORT).show()
                            return
                        }
                        val payload = JSONObject()
                        payload.put("action", "OPEN_LINK")
                        payload.put("url", url)
                        payload
                    }
                    // The premium action carries no fields besides its action name.
                    act.binding.radioPremium.id -> {
                        val payload = JSONObject()
                        payload.put("action", "OPEN_PREMIUM")
                        payload
                    }
                    else -> null
                }
                // This check runs after all form checks, so form errors are shown first. Returning
                // here happens before loading is switched on.
                val currentUser = FirebaseAuth.getInstance().currentUser
                if (currentUser == null) {
                    Toast.makeText(act, "Admin não autenticado", Toast.LENGTH_SHORT).show()
                    return
                }
                // Loading is switched on only after every check has passed.
                act.setLoading(true)
                val targetPremiums = act.binding.switchOnlyPremium.isChecked
                // Only the premium switch narrows the query; the non-premium switch is passed to
                // the callback and is not applied to the query.
                val onlyNonPremium = act.switchOnlyNonPremium.isChecked
                val col = FirebaseFirestore.getInstance().collection("users")
                // Starts from the whole users collection as a Query so a filter can be added only
                // when needed.
                var q: Query = col
                if (targetPremiums) {
                    q = q.whereEqualTo("data.premium", true)
                }
                // With no radio button selected, action is null and an empty JSONObject is sent in
                // its place.
                q.get()
                    .addOnSuccessListener(SuccessListener2(NotificationTokenCallback(targetPremiums, onlyNonPremium, act, currentUser, title, body, dataRef, action ?: JSONObject()), 12))
                    .addOnFailureListener(FailureListener(act, 0))
            }
            else -> {
                // Any mode other than 0 and 1 also just closes the screen.
                activity.finish()
            }
        }
    }
}
