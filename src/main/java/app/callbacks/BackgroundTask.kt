/*
 * Does blocking network work for two jobs and hands each outcome to an activity's UI thread. The
 * private constructor stores every argument as an untyped field. Each public constructor fixes the
 * mode: state 0 posts account credentials to a catalog-generation URL with OkHttp, and state 1
 * posts a push-notification request through HttpURLConnection. run() casts the fields back to the
 * types its mode expects and performs the request. It then wraps the outcome in a Runnable passed
 * to runOnUiThread, so run() itself must not be called on the main thread.
 */
package app.callbacks

import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.NotificationsActivity
import app.dispatch.TaskRunnable as ActivityTask
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

// Mode 0 asks the backend to build the Xtream catalog, mode 1 sends an admin push notification.
class BackgroundTask private constructor(
    private val state: Int,
    private val host: String?,
    private val username: String?,
    private val password: String?,
    private val payload: Any?,
    private val token: Any?,
    private val activity: Any?,
    private val callback: Any?
) : Runnable {

    /**
     * Mode 0 overload: payload is the catalog-generation URL, token the bearer token, activity the
     * screen to post results to, and callback the dialog handed to the result runnables.
     */
    constructor(
        host: String?,
        username: String?,
        password: String?,
        payload: String?,
        token: String?,
        activity: AdminContentsConfigActivity?,
        callback: androidx.appcompat.app.AlertDialog?
    ) : this(0, host, username, password, payload, token, activity, callback)

    /**
     * Mode 1 overload, told apart from mode 0 by parameter order and types. Here the fields take
     * other roles: host is the notification title, username the body, and password the bearer
     * token. token is a Ref whose element holds base data, and activity is an extra JSONObject
     * laid over it.
     */
    constructor(
        payload: List<String>?,
        host: String?,
        username: String?,
        token: kotlin.jvm.internal.Ref.ObjectRef<*>?,
        activity: JSONObject?,
        callback: NotificationsActivity?,
        password: String?
    ) : this(1, host, username, password, payload, token, activity, callback)

    override fun run() {
        when (state) {
            0 -> {
                // These casts sit outside the try, so in mode 0 token, payload, activity and
                // callback must be non-null; a null throws out of run() instead of reaching the
                // UI.
                val bridgeToken = token as String
                val xtreamGenerateUrl = payload as String
                val xtreamActivity = activity as AdminContentsConfigActivity
                val statusMessage = callback as androidx.appcompat.app.AlertDialog
                val startedAtXtream = System.currentTimeMillis()
                try {
                    // execute() below is synchronous, so the calling thread can wait up to 60 s to
                    // connect and up to 8 minutes while reading or writing.
                    val xtreamClient = okhttp3.OkHttpClient.Builder()
                        .connectTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
                        .readTimeout(8, java.util.concurrent.TimeUnit.MINUTES)
                        .writeTimeout(8, java.util.concurrent.TimeUnit.MINUTES)
                        .build()

                    // Credentials travel as a JSON object with host, username and password keys; a
                    // null value leaves its key out.
                    val xtreamBody = org.json.JSONObject()
                        .put("host", host)
                        .put("username", username)
                        .put("password", password)
                        .toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())

                    val xtreamRequest = okhttp3.Request.Builder()
                        .url(xtreamGenerateUrl)
                        .post(xtreamBody)
                        .addHeader("Authorization", "Bearer $bridgeToken")
                        .addHeader("Content-Type", "application/json")
                        .build()

                    // use{} closes the response and its body whether the branches below finish or
                    // throw.
                    xtreamClient.newCall(xtreamRequest).execute().use { xtreamResponse ->
                        val xtreamElapsedMs = System.currentTimeMillis() - startedAtXtream
                        // A missing body becomes the empty string, so neither the failure text nor
                        // the parse below sees null.
                        val xtreamResponseBody = xtreamResponse.body?.string().orEmpty()

                        // Any status outside 200..299 reports the code plus at most the first 200
                        // characters of the body, with flag 0.
                        if (!xtreamResponse.isSuccessful) {
                            xtreamActivity.runOnUiThread(
                                DialogResultRunnable(
                                    statusMessage,
                                    xtreamActivity,
                                    "Falha ao gerar catálogo Xtream (${xtreamResponse.code}): ${xtreamResponseBody.take(200)}",
                                    0
                                )
                            )
                        } else {
                            // Unparseable JSON still counts as success: the catch builds a message
                            // with the unrounded seconds and the parser's error text.
                            val xtreamSuccessText = try {
                                // A blank body parses as an empty object, so total falls back to 0
                                // instead of throwing.
                                val root = org.json.JSONObject(if (xtreamResponseBody.isBlank()) "{}" else xtreamResponseBody)
                                val total = root.optInt("total", 0)
                                // Example: 12345 ms gives 12.345, shown as 12.3 s using the
                                // default locale's decimal separator.
                                val elapsedSeconds = xtreamElapsedMs / 1000.0
                                "Catálogo Xtream gerado com sucesso. Itens: $total\nTempo: ${String.format("%.1f s", elapsedSeconds)}"
                            } catch (e: Exception) {
                                "Catálogo gerado em ${xtreamElapsedMs / 1000.0}s, mas houve erro ao ler resposta: ${e.message}"
                            }
                            // Both success texts go out with flag 1, against flag 0 on the
                            // HTTP-failure path.
                            xtreamActivity.runOnUiThread(
                                DialogResultRunnable(
                                    statusMessage,
                                    xtreamActivity,
                                    xtreamSuccessText,
                                    1
                                )
                            )
                        }
                    }
                } catch (e: Exception) {
                    // Timeouts, I/O errors and an invalid URL rejected while building the request
                    // all land here, with the duration measured up to the failure.
                    val durationMs = System.currentTimeMillis() - startedAtXtream
                    xtreamActivity.runOnUiThread(
                        CatalogErrorTask(
                            statusMessage,
                            xtreamActivity,
                            durationMs,
                            e,
                            0
                        )
                    )
                }
            }
            else -> {
                // Mode 1 needs tokens, the Ref and callback to be non-null; only extraData may be
                // null.
                val tokens = payload as List<String>
                val baseData = token as kotlin.jvm.internal.Ref.ObjectRef<*>
                val extraData = activity as JSONObject?
                val notificationsActivity = callback as NotificationsActivity
                var openedConnection: HttpURLConnection? = null
                try {
                    val connection = URL("https://functions.example/sendAdminNotification")
                        .openConnection() as HttpURLConnection
                    openedConnection = connection
                    // doOutput must be set before outputStream is used below; the password field
                    // is what goes out as the bearer token.
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    connection.setRequestProperty("Authorization", "Bearer $password")
                    // Connecting and reading each give up after 30 s, and the resulting exception
                    // goes to the catch below.
                    connection.connectTimeout = 30000
                    connection.readTimeout = 30000

                    val requestJson = JSONObject()
                    val tokensArray = JSONArray()
                    // Device tokens are copied in list order; an empty list still sends an empty
                    // tokens array.
                    for (notificationToken in tokens) {
                        tokensArray.put(notificationToken)
                    }
                    requestJson.put("tokens", tokensArray)
                    // host and username fill the title and body here; a null value leaves that key
                    // out.
                    requestJson.put("title", host)
                    requestJson.put("body", username)

                    // Copy of the base data, overlaid with the extra entries
                    val base = baseData.element as JSONObject?
                    val data = if (base != null) JSONObject(base.toString()) else JSONObject()
                    // The toString copy above keeps the Ref's object untouched by this overlay.
                    // Extra entries replace same-named base keys, and putOpt skips null values.
                    // Example: base {a:1,b:2} plus extra {b:3} sends data {a:1,b:3}.
                    if (extraData != null) {
                        val extraKeys = extraData.keys()
                        while (extraKeys.hasNext()) {
                            val key = extraKeys.next()
                            data.putOpt(key, extraData.opt(key))
                        }
                    }
                    // The data key is sent only when at least one entry exists, so an empty base
                    // and an empty extra omit it.
                    if (data.keys().asSequence().any()) {
                        requestJson.put("data", data)
                    }

                    // use{} closes the output stream before responseCode waits for the server's
                    // reply.
                    connection.outputStream.use { outputStream ->
                        outputStream.write(requestJson.toString().toByteArray(Charsets.UTF_8))
                    }
                    val responseCode = connection.responseCode
                    // A 2xx reply is read from the input stream and any other from the error
                    // stream. If that stream is null or reading fails, the text is empty instead
                    // of aborting the result.
                    val responseText = try {
                        BufferedReader(
                            InputStreamReader(
                                if (responseCode in 200..299) connection.inputStream else connection.errorStream
                            )
                        ).use { reader -> reader.readText() }
                    } catch (e: Exception) {
                        ""
                    }
                    // Disconnect happens here on the normal path; the catch covers a failure after
                    // the connection was opened.
                    connection.disconnect()
                    // The status code, token list and response text are posted together whatever
                    // the status was.
                    notificationsActivity.runOnUiThread(
                        NotificationResultTask(notificationsActivity, responseCode, tokens, responseText, 2)
                    )
                } catch (e: Exception) {
                    openedConnection?.disconnect()
                    // Any exception from the steps above is passed with the activity to the
                    // aliased runnable, code 19, on the UI thread.
                    notificationsActivity.runOnUiThread(ActivityTask(19, notificationsActivity, e))
                }
            }
        }
    }
}
