package app.callbacks

import android.util.Log
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Worker-thread registration of this device (uid, device id, emulator flag, MAC hash) after the
 * FCM token was stored. The answer is only logged.
 */
class DeviceRegistrationTask(
    @JvmField val json: JSONObject,
    @JvmField val macHash: String?,
    @JvmField val deviceId: String,
    @JvmField val isEmulator: Boolean,
    @JvmField val client: OkHttpClient,
    @JvmField val request: Request,
) : Runnable {

    override fun run() {
        try {
            client.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (response.isSuccessful) {
                    Log.d("FCM", "Dispositivo registrado: deviceId=$deviceId emulator=$isEmulator")
                } else {
                    Log.w("FCM", "Falha ao registrar dispositivo (HTTP ${response.code}): $body")
                }
            }
        } catch (e: Exception) {
            Log.e("FCM", "Erro ao registrar dispositivo", e)
        }
    }
}
