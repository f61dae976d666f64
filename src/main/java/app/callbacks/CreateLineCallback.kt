/*
 * Handles the HTTP answer of the line-creation request for the profile screen. Both methods run
 * off the UI thread, so every UI change is posted with runOnUiThread. A transport error, a non-2xx
 * status or a reply without complete line data goes to BackgroundTask2. A complete line clears the
 * loading state, re-enables the row, closes the dialog and is shown.
 */
package app.callbacks

import android.widget.LinearLayout
import com.jalritra.plus.ProfileActivity
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

/**
 * Answer of the "create IPTV line" function for the profile screen (kind 4, the only one used).
 * Failures go through BackgroundTask2 kinds 0 and 1 (toast, loading off, button back on); a line
 * that came back is shown with ProfileActivity.showIptvDialog.
 */
class CreateLineCallback(
    private val activity: ProfileActivity,
    private val entertv: Ref.ObjectRef<*>,
    private val buttonWrapper: Ref.ObjectRef<*>,
    private val progress: Ref.ObjectRef<*>,
    private val kind: Int,
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        activity.runOnUiThread(BackgroundTask2(0, e, activity))
    }

    override fun onResponse(call: Call, response: Response) {
        // The use block closes the response on every return path.
        response.use { res ->
            val body = try { res.body?.string() } catch (e: IOException) { null } ?: ""
            if (!res.isSuccessful) {
                activity.runOnUiThread(BackgroundTask2(activity, "HTTP ${res.code}: $body"))
                return
            }
            // A body that is not valid JSON becomes an empty object, which then fails the blank
            // check below.
            val json = try { JSONObject(body) } catch (e: Exception) { JSONObject() }
            // The "dns" key is read only when "server" is absent.
            val server = json.optString("server", json.optString("dns", ""))
            val username = json.optString("username", "")
            val password = json.optString("password", "")
            if (server.isBlank() || username.isBlank() || password.isBlank()) {
                activity.runOnUiThread(BackgroundTask2(activity, json.optString("error", "resposta sem dados da linha")))
                return
            }
            activity.runOnUiThread {
                activity.isLoading = false
                (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                activity.dismissDialog()
                activity.showIptvDialog(server, username, password)
            }
        }
    }
}
