/*
 * Sends the checkout request on the calling thread, then switches to the UI thread. There it
 * closes the wait dialog and either opens the returned link or shows an error.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.util.Log
import app.ads2.LoadingDialog
import com.jalritra.plus.PremiumActivity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Blocking checkout request, run on its own thread. Kind 3 creates the payment for the chosen plan
 * and opens the payment page that the server returns; failures show PremiumPaymentErrorToast.
 */
class RequestRunnable(
    val client: OkHttpClient,
    val request: Request,
    val activity: PremiumActivity,
    val dialog: LoadingDialog,
    val kind: Int
) : Runnable {
    override fun run() {
        try {
            client.newCall(request).execute().use { resp ->
                val body = resp.body?.string().orEmpty()
                // A non-2xx answer or an empty body yields no link; a 2xx body that isn't JSON
                // throws and ends in the catch below.
                val json = if (resp.isSuccessful && body.isNotEmpty()) JSONObject(body) else null
                // "init_point" wins; "url" is read only when "init_point" is missing or empty.
                val link = json?.optString("init_point").orEmpty().ifEmpty { json?.optString("url").orEmpty() }
                activity.runOnUiThread {
                    dialog.dismiss2()
                    if (link.isEmpty()) {
                        Log.w("PremiumActivity", "checkout failed: http ${resp.code}")
                        // Toast kind 1 means the server answered but gave no link; kind 0 below is
                        // used for exceptions.
                        PremiumPaymentErrorToast(activity, 1).run()
                    } else {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                    }
                }
            }
        } catch (e: Exception) {
            Log.e("PremiumActivity", "checkout error", e)
            activity.runOnUiThread {
                dialog.dismiss2()
                PremiumPaymentErrorToast(activity, 0).run()
            }
        }
    }
}
