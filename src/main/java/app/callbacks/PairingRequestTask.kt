/*
 * Sends a pairing code to the server as a blocking OkHttp POST of {"code": code} with a bearer
 * token, then posts the outcome to the UI thread through runOnUiThread. Mode 0 confirms the
 * pairing; any other mode checks the code and branches on the reply's ok flag. Because execute()
 * blocks on the network, run() belongs on a worker thread, and results reach the activity only as
 * posted actions.
 */
package app.callbacks

import android.util.Log
import app.actions.ShowFailureTask
import app.callbacks.ActivityMessage as ActivityMessageTask
import app.util.ShowResponseCodeTask
import com.jalritra.plus.PairingAcceptActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Only the argument order of the two public constructors selects the mode: activity first gives 0
 * (confirm), code first gives 1 (check).
 */
class PairingRequestTask private constructor(private val activity: PairingAcceptActivity,private val token: String,private val code: String,private val mode: Int
) : Runnable {

    // Confirms the pairing at the activity's confirm URL.
    constructor(activity: PairingAcceptActivity, token: String, code: String) : this(activity, token, code, 0)

    // Posts the code to the activity's check URL and reads the "ok" flag of the reply.
    constructor(code: String, activity: PairingAcceptActivity, token: String) : this(activity, token, code, 1)

    override fun run() {
        when (mode) {
            0 -> {
        try {
            val json = JSONObject().put("code", code).toString()
            Log.d("PAIR_HTTP", "POST " + activity.confirmUrl)

            val req = Request.Builder()
                .url(activity.confirmUrl)
                .post(
                    json.toRequestBody(
                        "application/json; charset=utf-8".toMediaType()
                    )
                )
                .addHeader("Authorization", "Bearer $token")
                .build()

            // use closes the response even when an exception escapes the block.
            activity.client.newCall(req).execute().use { resp ->

                val responseCode = resp.code
                // The body is read only for the log line; a read failure leaves it empty rather
                // than aborting the success check.
                val msg = try {
                    resp.body?.string().orEmpty()
                } catch (_: Throwable) {
                    ""
                }
                Log.d("PAIR_HTTP", "response code=$responseCode body='$msg'")

                // isSuccessful covers codes 200 to 299; a 404, for example, goes to
                // ShowResponseCodeTask with 404.
                if (resp.isSuccessful) {
                    activity.runOnUiThread(PairingUiAction(activity, 2))
                } else {
                    activity.runOnUiThread(ShowResponseCodeTask(
                        activity,
                        responseCode,
                        1
                    ))
                }
            }

        } catch (e: Throwable) {
            Log.e("PAIR_HTTP", "confirm(): exception", e)
            // Catching Throwable means connection errors, timeouts and JSON errors all end in
            // ShowFailureTask on the UI thread.
            activity.runOnUiThread(ShowFailureTask(
                23,
                activity,
                e
            ))
        }
            }
            else -> {
        try {
            val json = JSONObject()
                .put("code", code)
                .toString()

            val req = Request.Builder()
                .url(activity.checkUrl)
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .addHeader("Authorization", "Bearer $token")
                .build()

            activity.client.newCall(req).execute().use { resp ->
                val body = try {
                    resp.body?.string().orEmpty()
                } catch (_: Throwable) {
                    ""
                }

                if (!resp.isSuccessful) {

                    activity.runOnUiThread(ActivityMessageTask(
                        activity,
                        resp,
                        1
                    ))
                } else {
                    // A body that is not JSON, or lacks ok, counts as false: "{}" leads to action
                    // 3 and {"ok":true} to action 4.
                    val ok = try {
                        JSONObject(body).optBoolean("ok", false)
                    } catch (_: Throwable) {
                        false
                    }

                    if (!ok) {
                        activity.runOnUiThread(PairingUiAction(activity, 3))
                    } else {
                        activity.runOnUiThread(PairingUiAction(activity, 4))
                    }
                }
            }
        } catch (e: Throwable) {
            // Unlike the confirm path, failures here are not logged; every exception maps to
            // action 5.
            activity.runOnUiThread(PairingUiAction(activity, 5))
        }
            }
        }
    }
}
