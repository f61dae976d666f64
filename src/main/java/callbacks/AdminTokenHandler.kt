/*
 * Sends one admin push notification in three steps. It checks the admin ID token, reads the user's
 * FCM token from Firestore, and posts the message to a cloud function over HTTP on a worker
 * thread. Each branch below, including every failure it catches, ends in finish, which clears the
 * activity's loading state and shows a toast.
 */
package callbacks

import android.widget.Toast
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Runs with the admin's fresh ID token: reads the user's FCM token (users/{uid} data.fcm_token)
 * and sends [title] and [body] to it through the admin notification function, then reports the
 * result on the UI thread.
 */
class AdminTokenHandler(
    @JvmField val activity: UserAdminActivity,
    @JvmField val user: AdminUser,
    @JvmField val title: String,
    @JvmField val body: String,
) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        // The cast needs a GetTokenResult. A null or blank token stops here, before any Firestore
        // read.
        val idToken = (result as GetTokenResult).token
        if (idToken.isNullOrBlank()) {
            finish("Token de admin indisponível")
            return
        }
        FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
            .addOnSuccessListener { doc ->
                val fcm = ((doc.get("data") as? Map<*, *>)?.get("fcm_token") as? String)?.trim()
                if (fcm.isNullOrBlank()) {
                    finish("Usuário sem token de notificação")
                    return@addOnSuccessListener
                }
                val json = JSONObject()
                    .put("tokens", JSONArray().put(fcm))
                    .put("title", title)
                    .put("body", body)
                    .put("data", JSONObject().put("uid", user.uid))
                val request = Request.Builder()
                    .url("https://functions.example/sendAdminNotification")
                    .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .header("Authorization", "Bearer $idToken")
                    .build()
                // execute() blocks, so the request runs on its own thread, and each send builds a
                // new OkHttpClient.
                Thread {
                    val message = try {
                        // use closes the response. A non-2xx reply yields a message with its
                        // status; for example, a 403 reads "Falha ao enviar (HTTP 403)".
                        OkHttpClient().newCall(request).execute().use { resp ->
                            if (resp.isSuccessful) "Notificação enviada" else "Falha ao enviar (HTTP ${resp.code})"
                        }
                    } catch (e: Exception) {
                        "Erro de rede: ${e.message ?: ""}"
                    }
                    // finish updates the activity and shows a Toast, so it is posted back to the
                    // UI thread.
                    activity.runOnUiThread { finish(message) }
                }.start()
            }
            .addOnFailureListener { e -> finish("Erro ao ler usuário: ${e.message ?: ""}") }
    }

    private fun finish(message: String) {
        activity.setLoading(false)
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
