/*
 * Sends a master code to the admin endpoint as a blocking JSON POST with a bearer token. It must
 * run off the main thread, because execute() blocks. The response is posted to the UI thread
 * through AdminCodesResultTask. A failure while building or sending the request is posted through
 * AdminErrorToast instead.
 */
package app.callbacks

import com.jalritra.plus.AdminMasterCodesActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class CreateMasterCodeTask(
    private val totalCredits: Int,
    private val creditDurationDays: Int,
    private val allowMultipleUses: Boolean,
    private val name: String,
    private val description: String,
    private val validUntil: String?,
    private val code: String?,
    private val activity: com.jalritra.plus.AdminMasterCodesActivity,
    private val token: String
) : Runnable {
    override fun run() {
        // send() returns any exception instead of throwing it, so run() is the only place errors
        // are reported.
        val ex = send()
        if (ex != null) {
            activity.runOnUiThread(AdminErrorToast(activity, ex, 3))
        }
    }

    private fun send(): Exception? {
        try {
            val body = JSONObject()
                .put("totalCredits", totalCredits)
                .put("creditDurationDays", creditDurationDays)
                .put("allowMultipleUsesPerUser", allowMultipleUses)
                .put("name", name)
                .put("description", description)
                .apply {
                    // Optional fields are left out when null or blank; for example, a validUntil
                    // of "  " is not sent at all.
                    if (!validUntil.isNullOrBlank()) {
                        put("validUntil", validUntil)
                    }
                    if (!code.isNullOrBlank()) {
                        put("code", code)
                    }
                }
                .toString()
                .toRequestBody("application/json; charset=utf-8".toMediaType())

            // The endpoint path is added to the activity's baseUrl, and the caller must supply the
            // token.
            val request = Request.Builder()
                .url(activity.baseUrl + "/adminCreateOrUpdateMasterCode")
                .post(body)
                .addHeader("Authorization", "Bearer $token")
                .build()

            // Every HTTP status, including error codes, goes to AdminCodesResultTask along with
            // the body text, and a missing body becomes an empty string.
            activity.client.newCall(request).execute().use { resp ->
                val value = resp.body?.string() ?: ""
                activity.runOnUiThread(AdminCodesResultTask(activity, resp, value, 3))
            }
        } catch (ex: Exception) {
            // JSON, URL and network exceptions all end up here and are returned to run().
            return ex
        }
        return null
    }
}
