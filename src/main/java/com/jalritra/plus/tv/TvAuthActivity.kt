/*
 * Runs the TV sign-in screen: it asks an HTTP endpoint for a short pairing code, shows that code
 * as text and the returned web URL as a QR image, then watches a Firestore document keyed by the
 * code until it reads approved or expired. onCreate goes straight to TvHomeActivity when Firebase
 * already has a signed-in user. Otherwise it binds the views, loads an optional support phone from
 * app_config/premium and calls startPairing. On approval, the custom token in the document signs
 * the user in; the code is then saved, the document deleted, the VOD catalog refreshed and the
 * home screen opened. listenerRegistration is the shared handle for the snapshot listener, and it
 * is removed before any new one is registered and again on destroy.
 */
package com.jalritra.plus.tv

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.jalritra.app.R
import com.jalritra.plus.repository.VodRepository
import com.jalritra.plus.repository.VodSourceConfig
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import app.rpc.DataSerializer
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Exibe um código de pareamento + QR Code.
 * Fluxo de pareamento via backend HTTP + Firestore diretamente daqui.
 */
class TvAuthActivity : BaseActivity() {

    private val TAG = "StreamBox"

    /**
     * These views are assigned only in onCreate, and only on the path where no user is signed in;
     * the early return for a signed-in user leaves them unset, so nothing on that path may touch
     * them.
     */
    private lateinit var infoView: TextView
    private lateinit var qrView: ImageView
    private lateinit var errorView: TextView
    private lateinit var codeView: TextView
    private lateinit var regenView: View
    private lateinit var progress: View
    private lateinit var supportPhoneView: TextView

    /**
     * Created on first use, which is the support-phone lookup in onCreate.
     */
    private val firestore: FirebaseFirestore by lazy { createFirestore() }

    /**
     * Handle for the snapshot listener on pairings/<code>; null when no listener is registered.
     */
    private var listenerRegistration: ListenerRegistration? = null
    /**
     * Holds the last code passed to showPairingCode.
     */
    private var currentCode: String? = null
    private val region = "us-central1"
    private val projectId = "example-project"
    private val createUrl = "https://pairing.example/createPairing"

    // HTTP client com timeouts curtos
    private val client: OkHttpClient by lazy { createHttpClient() }

    /**
     * createFirestore and createHttpClient back the two lazy fields; the remaining members are
     * static wrappers that forward to instance views and methods.
     */
    companion object {
        internal fun createFirestore(): FirebaseFirestore = FirebaseFirestore.getInstance()

        /**
         * These limits apply per phase (connect, read, write); startPairing derives a client from
         * this one that adds a 12-second limit on the whole call.
         */
        internal fun createHttpClient(): OkHttpClient {
            return OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build()
        }

        // Static entry points of the merged lambda classes (ActivitySupplier, AuthCallback,
        // AuthFailureListener, AuthTask, TvClickHandler, SuccessDispatcher).
        @JvmStatic
        fun refreshCatalog(activity: TvAuthActivity): Any {
            // Starts a repository refresh for the activity and hands each result to
            // AuthCallback(activity, 1); Unit is returned typed as Any.
            VodRepository.refreshContents(activity) { AuthCallback(activity, 1).invoke(it) }
            return Unit
        }

        @JvmStatic
        fun onCatalogRefreshed(activity: TvAuthActivity, list: List<*>?): Any {
            // Posts AuthTask(activity, 2) to the UI thread.
            activity.runOnUiThread(AuthTask(activity, 2))
            return Unit
        }

        @JvmStatic
        fun startHomeActivity(activity: TvAuthActivity) {
            // Same navigation as onCreate's signed-in path; finish keeps the auth screen out of
            // the back stack.
            activity.startActivity(Intent(activity, TvHomeActivity::class.java))
            activity.finish()
        }

        @JvmStatic
        fun applySupportPhone(activity: TvAuthActivity, doc: DocumentSnapshot): Any {
            // Same rule as loadSupportPhone's success listener: "data" must be a map and
            // support_phone a string, which is trimmed, so "  12345 " shows "12345" while a
            // missing, non-string or blank value hides the view.
            val data = doc.get("data") as? Map<*, *>
            val phone = (data?.get("support_phone") as? String)?.trim().orEmpty()
            activity.supportPhoneView.visibility = if (phone.isNotEmpty()) View.VISIBLE else View.GONE
            // Text is replaced only when non-empty, so a hidden view keeps whatever text it had.
            if (phone.isNotEmpty()) activity.supportPhoneView.text = phone
            return Unit
        }

        @JvmStatic
        fun hideSupportPhone(activity: TvAuthActivity, e: Exception) {
            activity.supportPhoneView.visibility = View.GONE
        }

        @JvmStatic
        fun onSignInFailure(activity: TvAuthActivity, e: Exception) {
            // Matches the failure listener of signInWithCustomToken in attachListener.
            activity.errorView.visibility = View.VISIBLE
            activity.errorView.text = activity.getString(R.string.tv_auth_login_failed)
        }

        @JvmStatic
        fun onRegenerateClick(activity: TvAuthActivity, view: View) {
            // Same enabled check as the click listener set in onCreate.
            if (activity.regenView.isEnabled) activity.startPairing()
        }

        /**
         * This wrapper and the five below all end in the single failure UI of showFailureState.
         */
        @JvmStatic
        fun showStartError(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun showPairingError(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun showFailureState(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun showParseErrorState(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun showEmptyBodyError(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun showErrorState(activity: TvAuthActivity) = activity.showFailureState()

        @JvmStatic
        fun invokeCallback(callback: Function1<Any?, Any?>, value: Any?) {
            callback.invoke(value)
        }

        @JvmStatic
        fun invokeSupportPhoneCallback(callback: AuthCallback, value: Any?) {
            callback.invoke(value)
        }
    }

    /**
     * Checks for an existing session before inflating the layout, so a signed-in user never sees
     * the pairing screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate: started")

        // Se já estiver autenticado, pula direto para a Home
        if (FirebaseAuth.getInstance().currentUser != null) {
            Log.d(TAG, "onCreate: user already authenticated -> navigating to TvHomeActivity")
            // The return skips setContentView and every findViewById below.
            startActivity(Intent(this, TvHomeActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.tv_activity_auth)
        Log.d(TAG, "onCreate: setContentView done")

        qrView = findViewById(R.id.imageQr)
        codeView = findViewById(R.id.textCode)
        infoView = findViewById(R.id.textInfo)
        errorView = findViewById(R.id.textError)
        supportPhoneView = findViewById(R.id.textSupportPhone)
        regenView = findViewById(R.id.btnRegenerate)
        progress = findViewById(R.id.progress)

        // The button is disabled while a request is in flight, so this check stops a second
        // concurrent pairing request from a stray click.
        regenView.setOnClickListener {
            // Ignora cliques enquanto o botão está desabilitado
            if (!regenView.isEnabled) {
                Log.d(TAG, "onClick: regenerate pressed but disabled")
                return@setOnClickListener
            }
            Log.d(TAG, "onClick: regenerate pressed")
            startPairing()
        }

        // Both calls are asynchronous and independent, so their order does not affect the results.
        loadSupportPhone()
        startPairing()
    }

    /**
     * Fetches the document once, with no live listener. Task listeners added without an executor
     * run on the main thread, so they can touch views directly. The catch covers synchronous
     * failures such as building the Firestore instance.
     */
    private fun loadSupportPhone() {
        try {
            firestore.collection("app_config").document("premium").get()
                .addOnSuccessListener { doc ->
                    val data = doc.get("data") as? Map<*, *>
                    val phone = (data?.get("support_phone") as? String)?.trim().orEmpty()
                    if (phone.isNotEmpty()) {
                        supportPhoneView.visibility = View.VISIBLE
                        supportPhoneView.text = phone
                    } else {
                        supportPhoneView.visibility = View.GONE
                    }
                }
                .addOnFailureListener {
                    supportPhoneView.visibility = View.GONE
                }
        } catch (_: Throwable) {
            supportPhoneView.visibility = View.GONE
        }
    }

    /**
     * Resets the screen to a loading state, then requests a new code. Disabling the regenerate
     * button here is what blocks overlapping requests until a success or failure path re-enables
     * it.
     */
    private fun startPairing() {
        Log.d(TAG, "startPairing: begin")
        errorView.visibility = View.GONE
        infoView.text = getString(R.string.tv_auth_info)
        progress.visibility = View.VISIBLE
        regenView.isEnabled = false
        qrView.setImageDrawable(null)

        // Limpa qualquer listener anterior
        if (listenerRegistration != null) {
            Log.d(TAG, "startPairing: removing previous Firestore listener")
        }
        // Drops the old code's listener so an approval or expiry of a discarded code cannot act on
        // the screen.
        listenerRegistration?.remove()
        listenerRegistration = null

        // Diagnóstico de rede
        try {
            // Diagnostics only: the values are logged and never gate the request. With no active
            // network, caps is null and both flags log as null.
            val cm = getSystemService(ConnectivityManager::class.java)
            val net = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(net)
            val hasInternet = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            val hasValidated = caps?.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Builds a label such as "WIFI" or "WIFI, ETHERNET"; with no matching transport it is
            // an empty string.
            val transports = listOf(
                NetworkCapabilities.TRANSPORT_WIFI to "WIFI",
                NetworkCapabilities.TRANSPORT_ETHERNET to "ETHERNET",
                NetworkCapabilities.TRANSPORT_CELLULAR to "CELL"
            ).filter { caps?.hasTransport(it.first) == true }.joinToString { it.second }
            Log.d(TAG, "net caps: hasINTERNET=$hasInternet hasValidated=$hasValidated transports=$transports")
        } catch (e: Throwable) {
            Log.w(TAG, "connectivity check failed", e)
        }

        try {
            // Each attempt sends a fresh random instance id and asks for a 300-second lifetime.
            val tvId = UUID.randomUUID().toString()
            val bodyJson = JSONObject().apply {
                put("tvInstanceId", tvId)
                put("ttlSec", 300)
            }

            // Probe simples para comprovar conectividade HTTPS em background (não bloqueante)
            try {
                // Independent HTTPS reachability check whose status code is only logged. Closing
                // the response releases its connection.
                val probeReq = Request.Builder()
                    .url("https://connectivitycheck.gstatic.com/generate_204")
                    .get()
                    .build()
                client.newCall(probeReq).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        Log.w(TAG, "probe: onFailure", e)
                    }
                    override fun onResponse(call: Call, response: Response) {
                        Log.d(TAG, "probe: code=${response.code}")
                        response.close()
                    }
                })
            } catch (e: Throwable) {
                Log.w(TAG, "probe: scheduling failed", e)
            }

            // The logged body contains the random tvInstanceId.
            Log.d(TAG, "startPairing: enqueue createPairing url=$createUrl body=$bodyJson")

            // POSTs the JSON body. newBuilder below shares the base client's connection pool and
            // dispatcher and only adds the 12-second call timeout.
            val request = Request.Builder()
                .url(createUrl)
                .post(bodyJson.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            // Override de timeout de chamada apenas para este request
            val callWithTimeout = client.newBuilder()
                .callTimeout(12, TimeUnit.SECONDS)
                .build()
                .newCall(request)

            // Watchdog manual caso nenhuma resposta chegue a tempo
            val responded = AtomicBoolean(false)
            // Fires 15 s after enqueue. If neither callback has set responded, it cancels the call
            // and shows the failure state. Because the call timeout is 12 s, onFailure normally
            // arrives first. A late onFailure after a cancel only repeats the same failure UI.
            Handler(mainLooper).postDelayed({
                if (!responded.get()) {
                    Log.e(TAG, "startPairing: watchdog timeout -> canceling call")
                    try { callWithTimeout.cancel() } catch (_: Throwable) {}
                    runOnUiThread { showFailureState() }
                }
            }, 15_000)

            // OkHttp runs these callbacks on a background thread, so every UI change is posted
            // with runOnUiThread.
            callWithTimeout.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    responded.set(true)
                    Log.e(TAG, "startPairing: onFailure", e)
                    runOnUiThread { showPairingError() }
                }

                override fun onResponse(call: Call, response: Response) {
                    val code = response.code
                    // Set before any other handling so the watchdog treats any HTTP response, even
                    // an error, as answered.
                    responded.set(true)
                    // use closes the response on every exit, including the early returns below.
                    response.use {
                        Log.d(TAG, "startPairing: onResponse code=$code")
                        // Any non-2xx status, such as 404 or 500, goes to the generic failure UI
                        // without reading the body.
                        if (!response.isSuccessful) {
                            Log.e(TAG, "startPairing: HTTP not successful code=$code")
                            runOnUiThread { showErrorState() }
                            return
                        }
                        // The body can be read only once; this reads it fully into memory.
                        val body = response.body?.string()
                        if (body == null) {
                            Log.e(TAG, "startPairing: empty body")
                            runOnUiThread { showEmptyBodyError() }
                            return
                        }
                        Log.d(TAG, "startPairing: body=${body.take(500)}")
                        try {
                            val json = JSONObject(body)
                            // getString throws when "code" or "webUrl" is missing, which lands in
                            // the catch below as a parse error.
                            val pairingCode = json.getString("code")
                            val webUrl = json.getString("webUrl")
                            // The activity may have been destroyed during the request; without
                            // this check, showPairingCode would register a Firestore listener
                            // after onDestroy has cleared it.
                            runOnUiThread { if (!isDestroyed) showPairingCode(pairingCode, webUrl) }
                        } catch (e: Throwable) {
                            Log.e(TAG, "startPairing: json parse error", e)
                            runOnUiThread { showParseErrorState() }
                        }
                    }
                }
            })
        } catch (e: Throwable) {
            // Catches synchronous failures while building or enqueuing the request, for example an
            // invalid URL.
            Log.e(TAG, "startPairing: enqueue failed", e)
            runOnUiThread { showFailureState() }
        }
    }

    private fun runOnUiThreadSafe(block: () -> Unit) {
        runOnUiThread { block() }
    }

    /**
     * Renders the QR before attaching the listener. If rendering fails, renderQr shows its own
     * error, but the code text and the listener stay active, so approval still works.
     */
    private fun showPairingCode(pairingCode: String, webUrl: String) {
        Log.d(TAG, "startPairing: success code=$pairingCode webUrl=$webUrl")
        currentCode = pairingCode
        codeView.text = pairingCode
        renderQr(webUrl)
        attachListener(pairingCode)
        progress.visibility = View.GONE
        regenView.isEnabled = true
    }

    /**
     * Shared end state for every failure: shows the generic error and re-enables regenerate so the
     * user can retry. The previous code text is not cleared.
     */
    private fun showFailureState() {
        errorView.visibility = View.VISIBLE
        errorView.text = getString(R.string.tv_auth_error)
        progress.visibility = View.GONE
        regenView.isEnabled = true
    }

    private fun showPairingError() = showFailureState()

    private fun showParseErrorState() = showFailureState()

    private fun showEmptyBodyError() = showFailureState()

    private fun showErrorState() = showFailureState()

    internal fun renderQr(content: String) {
        Log.d(TAG, "renderQr: start data=${content.take(200)}")
        try {
            // Uses half the screen width with a floor of 400 px: a width of 1920 gives 960, while
            // 720 gives 360 and is raised to 400.
            val widthPx = (resources.displayMetrics.widthPixels * 0.5).toInt()
            val targetSizePx = maxOf(400, widthPx)
            Log.d(TAG, "renderQr: size=$targetSizePx")
            val matrix = DataSerializer.encodeQr(targetSizePx, targetSizePx, content)
            val bitmap = Bitmap.createBitmap(targetSizePx, targetSizePx, Bitmap.Config.ARGB_8888)
            // Paints every pixel one at a time on the calling (UI) thread; at 960 px that is
            // 921,600 setPixel calls.
            for (x in 0 until targetSizePx) {
                for (y in 0 until targetSizePx) {
                    // A set matrix cell becomes black and an unset cell white.
                    bitmap.setPixel(x, y, if (matrix.get(x, y)) Color.BLACK else Color.WHITE)
                }
            }
            // Starts transparent and fades in over 250 ms.
            qrView.alpha = 0f
            qrView.setImageBitmap(bitmap)
            qrView.animate().alpha(1f).setDuration(250).start()
            Log.d(TAG, "renderQr: success")
        } catch (e: Throwable) {
            // Shows a QR-specific message and re-enables retry, leaving the code text on screen.
            Log.e(TAG, "renderQr: failed", e)
            errorView.visibility = View.VISIBLE
            errorView.text = getString(R.string.tv_auth_qr_failed)
            progress.visibility = View.GONE
            regenView.isEnabled = true
        }
    }

    /**
     * Only one listener is kept: the previous one is removed before the new registration replaces
     * the handle.
     */
    private fun attachListener(code: String) {
        Log.d(TAG, "attachListener: code=$code")
        // Remove o listener anterior antes de registrar um novo
        listenerRegistration?.remove()
        val doc = firestore.collection("pairings").document(code)
        listenerRegistration = doc.addSnapshotListener { snapshot: DocumentSnapshot?, e: FirebaseFirestoreException? ->
                if (e != null) {
                    Log.e(TAG, "attachListener: snapshot error", e)
                    return@addSnapshotListener
                }
                if (snapshot == null) {
                    Log.w(TAG, "attachListener: snapshot null")
                    return@addSnapshotListener
                }
                // The document may not exist yet, so missing snapshots are skipped while the
                // listener keeps waiting.
                if (!snapshot.exists()) {
                    Log.d(TAG, "attachListener: snapshot not exists yet")
                    return@addSnapshotListener
                }
                // Só as chaves: os dados podem conter o customToken
                Log.d(TAG, "attachListener: snapshot keys=${snapshot.data?.keys}")
                // A missing status is ignored, and values other than approved or expired fall
                // through the when unchanged.
                val status = snapshot.getString("status") ?: return@addSnapshotListener
                Log.d(TAG, "attachListener: status=$status")
                when (status) {
                    "approved" -> {
                        // Approval without a token is ignored, and the listener stays registered
                        // so a later update carrying the token can proceed.
                        val customToken = snapshot.getString("customToken") ?: return@addSnapshotListener
                        Log.d(TAG, "attachListener: approved -> signing in with custom token (len=${customToken.length})")
                        // Remove o listener imediatamente após a aprovação para evitar repetições
                        listenerRegistration?.remove()
                        listenerRegistration = null
                        FirebaseAuth.getInstance().signInWithCustomToken(customToken)
                            .addOnSuccessListener {
                                Log.d(TAG, "signInWithCustomToken: success -> saving pairingCode=$code, prefetching contents then navigating to TvHomeActivity, deleting doc")
                                try {
                                    // Persiste o último pairingCode utilizado
                                    getSharedPreferences("tv_prefs", Context.MODE_PRIVATE)
                                        .edit()
                                        .putString("last_pairing_code", code)
                                        .apply()
                                } catch (e: Throwable) {
                                    Log.w(TAG, "Failed to save last_pairing_code", e)
                                }
                                // The delete runs without waiting for its result, and any error
                                // from it is ignored.
                                try { doc.delete() } catch (_: Throwable) {}

                                // Pré-carrega o catálogo antes de navegar para a Home
                                prefetchContentsAndGoHome()
                            }
                            .addOnFailureListener { e ->
                                Log.e(TAG, "signInWithCustomToken: failure", e)
                                // Only the message changes. The regenerate button is still enabled
                                // from showPairingCode, so a new code can be requested.
                                errorView.visibility = View.VISIBLE
                                errorView.text = getString(R.string.tv_auth_login_failed)
                            }
                    }
                    "expired" -> {
                        // The listener stays registered, and regenerate is already enabled for a
                        // new code.
                        Log.w(TAG, "attachListener: code expired")
                        errorView.visibility = View.VISIBLE
                        errorView.text = getString(R.string.tv_auth_expired)
                    }
                }
            }
    }

    /**
     * Loads the VOD source config first, then refreshes contents, and navigates once
     * refreshContents reports back, whatever the result. Because the callback thread is not
     * guaranteed, navigation is posted to the UI thread.
     */
    private fun prefetchContentsAndGoHome() {
        // The catch keeps a view error from blocking the catalog load and the navigation.
        try {
            infoView.text = "Carregando catálogo..."
            errorView.visibility = View.GONE
            progress.visibility = View.VISIBLE
            regenView.isEnabled = false
        } catch (_: Throwable) {}
        VodSourceConfig.ensureLoaded(this) {
            VodRepository.refreshContents(this, onResult = {
                runOnUiThreadSafe {
                    Log.d(TAG, "prefetchContentsAndGoHome: refreshContents completed, starting TvHomeActivity")
                    startActivity(Intent(this, TvHomeActivity::class.java))
                    finish()
                }
            })
        }
    }

    /**
     * Removes the snapshot listener so Firestore events stop reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy: removing listenerRegistration=${listenerRegistration != null}")
        listenerRegistration?.remove()
        listenerRegistration = null
    }
}
