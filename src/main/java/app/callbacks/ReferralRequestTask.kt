package app.callbacks

import android.util.Log
import com.jalritra.plus.ReferralActivity
import okhttp3.Request
import org.json.JSONObject

/**
 * Blocking claim request, run on its own thread. Kind 3 posts a master-code claim (payload, with
 * its macHash and deviceId) and hands (ok, message) to callback; a reply without "ok": true fails
 * with the server's "error" or "message" text.
 */
class ReferralRequestTask(
    val activity: ReferralActivity,
    val payload: String,
    val macHash: String,
    val deviceId: String,
    val request: Request,
    val callback: (Boolean, String?) -> Unit,
    val kind: Int
) : Runnable {
    override fun run() {
        try {
            activity.httpClient.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                val json = try { JSONObject(body) } catch (_: Exception) { null }
                val ok = resp.isSuccessful && json?.optBoolean("ok", false) == true
                val message = json?.optString("message")?.takeIf { it.isNotBlank() }
                    ?: json?.optString("error")?.takeIf { it.isNotBlank() }
                    ?: if (ok) null else "Falha ao resgatar (HTTP ${resp.code})"
                Log.d("ReferralActivity", "claimMasterCode: http ${resp.code} ok=$ok device=$deviceId")
                callback.invoke(ok, message)
            }
        } catch (e: Exception) {
            Log.e("ReferralActivity", "claimMasterCode error", e)
            callback.invoke(false, "Erro de rede: " + (e.message ?: ""))
        }
    }
}
