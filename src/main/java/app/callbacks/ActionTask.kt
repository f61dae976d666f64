/*
 * Runs one of six jobs in a single Runnable: the four generic slots are cast back to concrete
 * types by whichever branch [kind] selects, so the slot layout must match the kind. The secondary
 * constructors fix that layout for kinds 0, 3 and 4, while kinds 1 and 2 use the primary
 * constructor. A kind-1 cast load can queue a kind-2 HLS playlist check on CastHelper.executor,
 * which then posts its verdict to the main looper. The admin network jobs send their outcome back
 * through runOnUiThread. Cast loads read and write the debounce fields held on CastHelper.
 */
package app.callbacks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.ads2.ProfileCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.SetOptions
import com.jalritra.app.R
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Runs one of several background actions; [kind] selects which one and the
 * meaning of the other arguments.
 */
class ActionTask(
    val primary: Any?,
    val flag: Boolean,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) : Runnable {

    /**
     * Puts the response JSON in primary, the activity in secondary and the user in tertiary;
     * runProfilePhoto casts the slots back in this same order.
     */
    constructor(success: Boolean, activity: ProfileActivity, responseJson: String?, user: FirebaseUser) : this(
        primary = responseJson,
        flag = success,
        secondary = activity,
        tertiary = user,
        kind = 3
    )

    /**
     * Here the token goes in primary and the activity in tertiary, which differs from the kind-0
     * layout where the token sits in secondary.
     */
    constructor(user: AdminUser, disabled: Boolean, activity: UserAdminActivity, idToken: String) : this(
        primary = idToken,
        flag = disabled,
        secondary = user,
        tertiary = activity,
        kind = 4
    )

    /**
     * The code string is primary and the token is secondary; runAdminMasterCode reads them back
     * from these positions.
     */
    constructor(code: String, enabled: Boolean, activity: AdminMasterCodesActivity, idToken: String) : this(
        primary = code,
        flag = enabled,
        secondary = idToken,
        tertiary = activity,
        kind = 0
    )

    override fun run() {
        // Any kind outside 0 to 4 falls to runMediaSession, so an unexpected value does not fail
        // but runs the media-metrics branch.
        when (kind) {
            0 -> runAdminMasterCode()
            1 -> runCastLoad()
            2 -> runHlsValidate()
            3 -> runProfilePhoto()
            4 -> runSetUserDisabled()
            // Kind 5 was Crashlytics' own persist-event lambda; the served Crashlytics runs its
            // own copy, so no caller here builds it.
            else -> runMediaSession()
        }
    }

    private fun runAdminMasterCode() {
        // A wrong slot layout surfaces here as a ClassCastException, thrown outside the try below.
        val code = primary as String
        val enabled = flag
        val activity = tertiary as AdminMasterCodesActivity
        val idToken = secondary as String

        try {
            val body = JSONObject()
                .put("code", code)
                .put("enabled", enabled)
                .toString()
            // For example, code "X" with enabled false gives the body
            // {"code":"X","enabled":false}.
            val requestBody = body.toRequestBody("application/json; charset=utf-8".toMediaType())

            val request = Request.Builder()
                .url("${activity.baseUrl}/adminUpdateMasterCode")
                .post(requestBody)
                .addHeader("Authorization", "Bearer $idToken")
                .build()
            // The call blocks on this thread. `use` closes the response after the body has been
            // read into a string, so the UI task gets the text and never touches the stream.
            activity.httpClient.newCall(request).execute().use { response ->
                val responseBodyText = response.body?.string() ?: ""
                // A missing body is passed on as an empty string rather than null.
                activity.runOnUiThread(AdminCodesResultTask(activity, response, responseBodyText, 0))
            }
        } catch (e: Exception) {
            // Any failure to build or execute the request, including an I/O error, is sent to the
            // UI thread as an error toast task.
            activity.runOnUiThread(AdminErrorToast(activity, e, 0))
        }
    }

    private fun runCastLoad() {
        val url = primary as String?
        val userInitiated = flag
        // Tertiary must be a (String) -> Unit; the unchecked cast only fails when the callback is
        // invoked, not at this point.
        val context = secondary as Context
        @Suppress("UNCHECKED_CAST")
        val callback = tertiary as (String) -> Unit

        Log.d("CastHelper", "loadUrlIfConnected: begin url=$url title=${null}")
        try { Log.d("CastFlow", "Helper: load begin url=$url userInitiated=$userInitiated") } catch (e: Throwable) {}

        // If the shared CastContext cannot be obtained, ctx is null and the null chain below ends
        // in the no-client abort.
        val ctx = try { com.google.android.gms.cast.framework.CastContext.getSharedInstance(context) } catch (t: Throwable) {
            Log.e("CastHelper", "getSharedInstance failed", t); null
        }
        val sessionManager = ctx?.sessionManager
        val session = sessionManager?.currentCastSession
        val remoteClient = session?.remoteMediaClient
        Log.d("CastHelper", "loadUrlIfConnected: hasSession=${session != null} hasClient=${remoteClient != null}")
        try { Log.d("CastFlow", "Helper: hasSession=${session != null} hasClient=${remoteClient != null}") } catch (e: Throwable) {}

        if (remoteClient == null) {
            Log.d("CastHelper", "loadUrlIfConnected: remoteClient=null, aborting")
            try { Log.d("CastFlow", "Helper: abort noClient") } catch (e: Throwable) {}
            return
        }

        // A failure to read the session id counts as no id, which turns the debounce check off for
        // this call.
        val sessionId = try { session?.sessionId } catch (e: Throwable) { null }
        val now = android.os.SystemClock.elapsedRealtime()
        val debounceWindowMs = 1500L
        // Example: same session, last load 800 ms ago, and 800 < 1500, so the window applies. It
        // only blocks a load when the last load was user-initiated and this one is not.
        if (sessionId != null && CastHelper.lastSessionId == sessionId && (now - CastHelper.lastLoadAt) < debounceWindowMs) {
            Log.d("CastHelper", "debounce: within ${debounceWindowMs} ms, lastWasUserInitiated=${CastHelper.lastWasUserInitiated} newUserInitiated=$userInitiated lastUrl=${CastHelper.lastUrl} newUrl=$url")
            try { Log.d("CastFlow", "Helper: debounce window=${debounceWindowMs}ms lastUser=${CastHelper.lastWasUserInitiated} newUser=$userInitiated lastUrl=${CastHelper.lastUrl} newUrl=$url") } catch (e: Throwable) {}
            // An automatic load does not override a recent user-initiated one
            if (CastHelper.lastWasUserInitiated && !userInitiated) {
                Log.d("CastHelper", "debounce: skipping auto load to respect recent user action")
                try { Log.d("CastFlow", "Helper: debounce skip autoLoad") } catch (e: Throwable) {}
                return
            }
        }
        // The state is recorded for every load that gets past the debounce, including loads
        // outside the window, so the next call compares against this one.
        CastHelper.lastSessionId = sessionId
        CastHelper.lastLoadAt = now
        CastHelper.lastUrl = url
        CastHelper.lastWasUserInitiated = userInitiated

        // The HLS test is a case-insensitive substring match anywhere in the URL, so a ".M3U8" in
        // the query string also counts.
        val urlLower = url!!.lowercase()
        val isHls = urlLower.contains(".m3u8")
        val hasTokenInUrl = if (isHls) {
            try {
                val uri = URI(url)
                val query = uri.rawQuery
                var token: String? = null
                if (query != null) {
                    // Example: the query "a=1&token=abc" splits into ["a=1","token=abc"], and the
                    // match is "token=abc", which becomes "abc". A bare "token=" yields "" and
                    // still counts as present.
                    token = query.split('&').find { it.startsWith("token=", ignoreCase = true) }
                    if (token != null) {
                        val idx = token.indexOf('=')
                        if (idx != -1) token = token.substring(idx + 1)
                    }
                }
                token != null
            } catch (t: Throwable) { false }
        } else false
        if (isHls) {
            // HLS sources are checked off this thread first. The kind-2 task gets the URL, the
            // token flag, the callback and the client in the order runHlsValidate reads them.
            CastHelper.executor.execute(ActionTask(url, hasTokenInUrl, callback, remoteClient, 2))
        } else {
            CastHelper.loadMedia(remoteClient, callback, url)
        }
    }

    /**
     * Fetches the playlist and checks its entries through CastHelper.validatePlaylistUrls, then
     * hands the verdict to the main thread together with everything needed to continue the load.
     */
    private fun runHlsValidate() {
        val httpsUrl = primary as String
        val hasTokenInUrl = flag
        @Suppress("UNCHECKED_CAST")
        val callback = secondary as (String) -> Unit
        val remoteClient = tertiary as RemoteMediaClient

        // Shared with the main-thread task that consumes the result
        val ok = Ref.BooleanRef()
        // The ref starts at true so that any path that never sets it still lets playback go ahead.
        ok.element = true
        try {
            val conn = URL(httpsUrl).openConnection() as HttpURLConnection
            // The 5 s connect and read limits bound how long the cast load can wait on this check.
            conn.connectTimeout = 5000
            conn.readTimeout = 5000
            conn.instanceFollowRedirects = true
            conn.requestMethod = "GET"
            BufferedReader(InputStreamReader(conn.inputStream, Charsets.UTF_8), 8192).use { reader ->
                ok.element = CastHelper.validatePlaylistUrls(reader.readText(), httpsUrl, hasTokenInUrl)
            }
        } catch (e: Throwable) {
            // A fetch or read error is treated as a pass, so the load continues without
            // validation.
            ok.element = true
            Log.w("CastHelper", "HLS pre-validate failed; proceeding", e)
        }

        // The result is posted to the main looper, because the task it feeds acts on the
        // RemoteMediaClient and the callback there.
        Handler(Looper.getMainLooper()).post(ValidationResultTask(ok, callback, httpsUrl, remoteClient, 0))
    }

    private fun runProfilePhoto() {
        val success = flag
        val activity = secondary as ProfileActivity
        val json = primary as String?
        val user = tertiary as FirebaseUser

        // The success flag is checked before the JSON, so a failed upload never parses the
        // response.
        if (!success) {
            android.widget.Toast.makeText(activity, "Falha ao enviar foto.", android.widget.Toast.LENGTH_SHORT).show()
            return
        }

        // A null or malformed response, or one with no "url" key, all end as a blank URL and show
        // the no-URL toast.
        val rawUrl = runCatching { JSONObject(json ?: "{}").optString("url", "") }.getOrElse { "" }
        if (rawUrl.isBlank()) {
            android.widget.Toast.makeText(activity, "Upload concluído sem URL.", android.widget.Toast.LENGTH_SHORT).show()
            return
        }

        // The timestamp query makes each upload a distinct URL. Together with the disabled disk
        // and memory caches, this keeps Glide from showing the old image. Example: ".../p.jpg"
        // becomes ".../p.jpg?v=1700000000000".
        val bust = "$rawUrl?v=${System.currentTimeMillis()}"
        Glide.with(activity)
            .load(bust)
            .placeholder(R.drawable.ic_profile_placeholder)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .circleCrop()
            .into(activity.binding.imageProfilePic)
        // Marks the activity as holding a photo, through a shared ref that other code on the
        // activity can read.
        activity.hasCachedPhoto.element = true

        val uid = user.uid
        // The merge write updates only data.profilePhotoUrl and keeps other fields of the user
        // document. The Task it returns is not awaited.
        activity.db.collection("users").document(uid).set(
            mapOf(
                "data" to mapOf("profilePhotoUrl" to bust),
            ),
            SetOptions.merge(),
        )

        val displayName = activity.binding.textName.text.toString()
        val statusText = activity.binding.textEmail.text.toString()
        // The cache is rebuilt from what the screen currently shows, with the premium flag read
        // from the badge's visibility.
        ProfileCache.save(activity, displayName, statusText, activity.binding.badgePremium.visibility == View.VISIBLE, null, null)
        android.widget.Toast.makeText(activity, "Foto de Perfil atualizada!", android.widget.Toast.LENGTH_SHORT).show()
    }

    private fun runSetUserDisabled() {
        val user = secondary as AdminUser
        val disabled = flag
        val activity = tertiary as UserAdminActivity
        val idToken = primary as String

        try {
            val endpoint = "https://functions.example/setUserDisabled"
            // Uses HttpURLConnection directly, unlike kind 0, which goes through the activity's
            // OkHttp client.
            val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                setRequestProperty("Authorization", "Bearer $idToken")
                connectTimeout = 15000
                readTimeout = 20000
            }

            val body = JSONObject().put("uid", user.uid).put("disabled", disabled).toString()
            // Writing the body sends the request. Reading responseCode next waits for the server's
            // reply.
            conn.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            val responseCode = conn.responseCode

            // A failed or missing response body is reported as empty
            val responseBodyText = try {
                // Codes 200 to 299 read the normal stream, and all others read the error stream.
                // If the error stream is null, building the reader throws and the catch reports an
                // empty body.
                BufferedReader(
                    InputStreamReader(if (responseCode in 200..299) conn.inputStream else conn.errorStream)
                ).use { reader -> reader.readText() }
            } catch (e: Exception) {
                ""
            }
            conn.disconnect()
            // Non-2xx codes still arrive here rather than at the failure toast. UserStatusUpdater
            // receives the code and body and decides the outcome.
            activity.runOnUiThread(UserStatusUpdater(activity, responseCode, disabled, responseBodyText, user))
        } catch (e: Exception) {
            // Only exceptions from connecting, writing or reading the code reach this branch, and
            // only their localized message is passed on.
            activity.runOnUiThread(UserAdminFailureToast(activity, e.localizedMessage, 1))
        }
    }

    private fun runMediaSession() {
        // ExoPlayer's own media-metrics setup (library code; public API of the served media3)
        val context = primary as Context
        val playbackEnabled = flag
        val controller = secondary as androidx.media3.exoplayer.ExoPlayer

        // create returns null when the platform metrics service is missing, which leads to the
        // warning branch.
        val listener = androidx.media3.exoplayer.analytics.MediaMetricsListener.create(context)
        // The listener is attached only when both the service exists and the flag is set;
        // otherwise the player is left unchanged.
        if (listener != null) {
            if (playbackEnabled) {
                controller.addAnalyticsListener(listener)
            }
        } else {
            Log.w("ExoPlayerImpl", "MediaMetricsService unavailable.")
        }
    }
}
