/*
 * Does one of two unrelated jobs, picked by kind, and the two fields code and text change meaning
 * with it. Kind 0 fetches a JSON update manifest over HttpURLConnection on the calling thread. It
 * then hands the APK URL and target version to UpdateInstaller on the UI thread. A nonzero kind
 * turns an HTTP status and response body from the admin screen into a toast. The InicioActivity
 * constructor always fixes kind 0, and the UserAdminActivity constructor passes the caller's kind
 * through.
 */
package app.callbacks

import android.util.Log
import android.widget.Toast
import app.ads2.UpdateInstaller
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.UserAdminActivity
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Kind 0 (a background thread): reads the update manifest
 * at url and starts the APK download it names. Kind 1 (the UI thread): reports the result of the
 * "send notification" request made from the users admin screen.
 */
class UpdateOrNotificationTask private constructor(
    private val kind: Int,
    private val activity: Any,
    private val code: Int,
    private val text: String
) : Runnable {
    /**
     * targetVersion becomes code and the manifest url becomes text, with kind fixed at 0.
     */
    constructor(targetVersion: Int, activity: InicioActivity, url: String) : this(0, activity, targetVersion, url)

    /**
     * responseCode becomes code and body becomes text. The caller's kind selects the toast branch
     * when it is nonzero.
     */
    constructor(activity: UserAdminActivity, responseCode: Int, body: String, kind: Int) : this(kind, activity, responseCode, body)

    override fun run() {
        when (kind) {
            0 -> {
                val inicio = activity as InicioActivity
                try {
                    // The timeouts are 15 s to connect and 20 s per read. inputStream throws for
                    // HTTP error statuses, so those also land in the catch.
                    val connection = URL(text).openConnection() as HttpURLConnection
                    connection.connectTimeout = 15000
                    connection.readTimeout = 20000
                    val body = connection.inputStream.bufferedReader().use { it.readText() }
                    connection.disconnect()
                    val json = JSONObject(body)
                    // apkUrl wins, and url is the fallback when apkUrl is absent or empty. For
                    // example, {"url":"x"} gives "x", and a manifest with neither field gives "".
                    val apkUrl = json.optString("apkUrl").ifEmpty { json.optString("url") }
                    Log.d("UpdateLogs", "manifest read: apkUrl=$apkUrl")
                    inicio.runOnUiThread {
                        // The empty check runs on the UI thread so the toast can be shown there.
                        if (apkUrl.isEmpty()) {
                            Toast.makeText(inicio, "Manifesto de atualização inválido", Toast.LENGTH_LONG).show()
                        } else {
                            // code carries the target version along with the APK URL.
                            UpdateInstaller.downloadAndInstall(code, inicio, apkUrl)
                        }
                    }
                } catch (e: Exception) {
                    Log.e("UpdateLogs", "manifest read failed", e)
                    inicio.runOnUiThread {
                        // Timeouts, HTTP errors and malformed JSON all show the exception message
                        // here.
                        Toast.makeText(inicio, "Falha ao ler atualização: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            else -> {
                val admin = activity as UserAdminActivity
                // Any 2xx status counts as sent, so 204 succeeds while 302 or 500 shows the
                // failure toast.
                if (code in 200..299) {
                    Toast.makeText(admin, "Notificação enviada", Toast.LENGTH_SHORT).show()
                } else {
                    // take(200) caps the body, so a 5000-character error page shows only its first
                    // 200 characters.
                    Toast.makeText(admin, "Falha ao enviar notificação (HTTP $code): ${text.take(200)}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
