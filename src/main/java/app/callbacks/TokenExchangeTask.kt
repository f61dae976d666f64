/*
 * Sends a blocking pairing request as the signed-in user, where the argument order of the public
 * constructor picks the mode. Revoke posts the code itself, and confirm hands off to
 * PairingRequestTask. Revoke results go back to the screen through runOnUiThread.
 */
package app.callbacks

import android.util.Log
import android.widget.Toast
import com.jalritra.plus.PairingAcceptActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Blocking pairing request with the user's ID token, run on its own thread. Mode 0 revokes the
 * paired TV `code`; mode 1 confirms the pairing code (the same request as PairingRequestTask's
 * confirm).
 */
class TokenExchangeTask private constructor(
    private val activity: PairingAcceptActivity,
    private val token: String,
    private val code: String,
    private val mode: Int
) : Runnable {
    /**
     * Putting code first selects mode 0, revoke, and the activity-first order below selects mode
     * 1, so the argument order alone switches modes.
     */
    constructor(code: String, activity: PairingAcceptActivity, token: String) : this(activity, token, code, 0)

    constructor(activity: PairingAcceptActivity, token: String, code: String) : this(activity, token, code, 1)

    override fun run() {
        if (mode != 0) {
            // Any mode other than 0 runs PairingRequestTask synchronously on the current thread
            // and stops, so nothing below applies to confirm.
            PairingRequestTask(activity, token, code).run()
            return
        }
        try {
            // The body is a JSON object with the single field code.
            val json = JSONObject().put("code", code).toString()
            val request = Request.Builder()
                .url("https://pairing.example/revokePairing")
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .addHeader("Authorization", "Bearer $token")
                .build()
            // execute() blocks until the reply arrives, and use closes the response on both
            // branches and when an exception is thrown.
            activity.client.newCall(request).execute().use { resp ->
                if (resp.isSuccessful) {
                    activity.runOnUiThread {
                        Toast.makeText(activity, "TV desconectada", Toast.LENGTH_SHORT).show()
                        // The pairing list is reloaded only after a 2xx reply, on the UI thread.
                        activity.loadPairings()
                    }
                } else {
                    // Any non-2xx reply goes to ActivityMessage kind 1 on the UI thread.
                    activity.runOnUiThread(ActivityMessage(activity, resp, 1))
                }
            }
        } catch (e: Exception) {
            Log.e("PAIR_HTTP", "revoke(): exception", e)
            // Failures in building the JSON, in the network call and in the response all end here
            // with one fixed message.
            activity.runOnUiThread { Toast.makeText(activity, "Erro ao desconectar TV", Toast.LENGTH_LONG).show() }
        }
    }
}
