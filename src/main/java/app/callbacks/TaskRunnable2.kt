/*
 * Runs one of several deferred jobs picked by kind, reading its inputs from the four untyped slots
 * a to d, whose meaning changes with each kind. The secondary constructors fix the slot order for
 * the player launch and the two token requests, and the other kinds are built through the primary
 * constructor. The background kinds make blocking OkHttp calls with execute(). The token kinds
 * post their results to the main thread through TokenManager, while the referral status read calls
 * its callback on whatever thread runs run(). A slot holding the wrong type only fails, with a
 * ClassCastException, once run() reaches that branch.
 */
package app.callbacks

import android.content.Intent
import android.util.Log
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.InterstitialAdManager
import app.ads2.Item
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import app.feed.ReportViewHolder2
import com.jalritra.app.R
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ReferralActivity
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject

/**
 * Merged Runnable; kind picks the job and how the four slots are read.
 * 1: play a continue-watching item straight away (UI thread).
 * 5: post the referral daily login (background). 6: read the referral status (background).
 * 20: show the TMDB title of an ungrouped report row (UI thread).
 * 21: show a title on a list row (UI thread).
 * 22: request a signed download URL for TokenManager (background).
 * 23: request the playback tokens for TokenManager (background).
 */
class TaskRunnable2(
    private val kind: Int,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?
) : Runnable {
    /**
     * The slots are filled as a=dialog, b=item, c=intent and d=activity, which is what kind 1
     * casts them to. kind is passed through unchanged, so the launch branch runs only when the
     * caller gives 1.
     */
    constructor(dialog: LoadingDialog, item: Item, intent: Intent, activity: InicioActivity, kind: Int) : this(kind, dialog, item, intent, activity)

    /**
     * kind is left to the caller. Any kind that matches no branch, such as 23, reaches the else
     * branch, which reads these slots as the token request.
     */
    constructor(body: RequestBody, manager: TokenManager, onFailure: () -> Any?, onTokens: ResultCallback3, kind: Int) : this(kind, body, manager, onFailure, onTokens)

    /**
     * Fixes kind 22, so the signed download branch always gets a body, a manager and the two
     * callbacks in the slots it casts.
     */
    constructor(body: RequestBody, manager: TokenManager, onFailure: () -> Unit, onSuccess: (String) -> Unit) : this(22, body, manager, onFailure, onSuccess)

    /**
     * Kinds with no branch of their own, including 23 and any unlisted value, fall through to the
     * else branch.
     */
    override fun run() {
        when (kind) {
            1 -> {
                val dialog = a as LoadingDialog
                val item = b as Item
                val intent = c as Intent
                val activity = d as InicioActivity
                dialog.dismiss2()
                // The video URL is put on the intent under videoUrl before the ad step, so the
                // launch action below only has to start an intent that is already complete.
                intent.putExtra("videoUrl", item.videoUrl)
                // Non-premium users see an interstitial first, when one is loaded.
                InterstitialAdManager.getInstance(activity).showAdIfAvailable(activity, activity.isPremiumUser) {
                    LaunchPlayerAction(intent, activity, 2).invoke()
                }
            }
            5 -> {
                val activity = b as ReferralActivity
                val request = d as Request
                // c is only echoed in the log as the payload, because the prebuilt request in d
                // already carries it. Failures are only logged, and nothing is reported back to
                // the screen.
                try {
                    // use closes the response even though its body is never read.
                    activity.httpClient.newCall(request).execute().use { resp ->
                        Log.d(activity.logTag, "recordDailyLogin: http ${resp.code} payload=$c")
                    }
                } catch (e: Exception) {
                    Log.e(activity.logTag, "recordDailyLogin failed", e)
                }
            }
            6 -> {
                val activity = b as ReferralActivity
                val request = c as Request
                @Suppress("UNCHECKED_CAST")
                val callback = d as (String?, List<*>, Boolean, InviteeProgress?, String?) -> Unit
                // a holds the status URL, which appears only in the failure log. The request
                // itself comes from c.
                readReferralStatus(activity, request, a as String, callback)
            }
            20 -> {
                val title = a as String?
                val holder = b as ReportViewHolder2
                val seriesName = c as String?
                val report = d as Report
                holder.title.text = title ?: "(sem título)"
                val season = report.season
                val episode = report.episode
                // For example, season 2 and episode 5 with series name X give "S2 • E5 • Série •
                // X". With either number missing the subtitle is just "Série • X", or "Série" with
                // no name.
                val episodeLabel = if (season != null && episode != null) "S$season \u2022 E$episode" else null
                val seriesLabel = seriesName?.let { "Série \u2022 $it" } ?: "Série"
                // The media type is compared ignoring case, so "Movie" also shows "Filme", and in
                // that case the season and series labels are dropped.
                holder.subtitle.text = if (report.mediaType.equals("movie", ignoreCase = true)) "Filme"
                else episodeLabel?.let { "$it \u2022 $seriesLabel" } ?: seriesLabel
            }
            21 -> {
                val title = a as String?
                val holder = b as RecyclerView.ViewHolder
                // The lookup is nullable, so a row layout without textTitle is left untouched
                // instead of crashing.
                holder.itemView.findViewById<TextView?>(R.id.textTitle)?.text = title ?: ""
            }
            22 -> {
                val body = a as RequestBody
                val manager = b as TokenManager
                @Suppress("UNCHECKED_CAST") val onFailure = c as () -> Unit
                @Suppress("UNCHECKED_CAST") val onSuccess = d as (String) -> Unit
                val request = Request.Builder()
                    .url("https://cloud-functions.example/getSignedDownloadUrl")
                    .post(body)
                    .build()
                try {
                    manager.client.newCall(request).execute().use { resp ->
                        val text = resp.body?.string().orEmpty()
                        // The URL comes out empty when the status is not a success, when the body
                        // is not JSON, or when the url key is missing, since optString then
                        // returns an empty string. Each of these cases goes to onFailure.
                        val url = if (resp.isSuccessful) (try { JSONObject(text).optString("url") } catch (_: Exception) { "" }) else ""
                        if (url.isEmpty()) {
                            Log.w("TokenManager", "getSignedDownloadUrl: http ${resp.code}")
                            TokenManager.runOnMainThreadQueued { onFailure() }
                        } else {
                            TokenManager.runOnMainThreadQueued { onSuccess(url) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("TokenManager", "getSignedDownloadUrl failed", e)
                    // Network or I/O exceptions also end in onFailure on the main thread, so the
                    // caller receives exactly one callback for each run.
                    TokenManager.runOnMainThreadQueued { onFailure() }
                }
            }
            else -> {
                val body = a as RequestBody
                val manager = b as TokenManager
                @Suppress("UNCHECKED_CAST") val onFailure = c as () -> Any?
                val onTokens = d as ResultCallback3
                val request = Request.Builder()
                    .url("https://cloud-functions.example/getTokens")
                    .post(body)
                    .build()
                try {
                    manager.client.newCall(request).execute().use { resp ->
                        val json = try { JSONObject(resp.body?.string().orEmpty()) } catch (_: Exception) { null }
                        val secret = json?.optString("playflixSecret").orEmpty()
                        val channel = json?.optString("channelToken").orEmpty()
                        // The tokens are only handed on when the status is a success and both
                        // tokens are non-empty, so onTokens never receives a blank value.
                        if (!resp.isSuccessful || secret.isEmpty() || channel.isEmpty()) {
                            Log.w("TokenManager", "token request failed: http ${resp.code}")
                            TokenManager.runOnMainThread { onFailure() }
                        } else {
                            TokenManager.runOnMainThread { onTokens.invoke(secret, channel) }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("TokenManager", "token request failed", e)
                    TokenManager.runOnMainThread { onFailure() }
                }
            }
        }
    }

    /** POSTs the status request and hands (code, invites, claimed, progress, error) to callback. */
    private fun readReferralStatus(
        activity: ReferralActivity,
        request: Request,
        url: String,
        callback: (String?, List<*>, Boolean, InviteeProgress?, String?) -> Unit
    ) {
        try {
            activity.httpClient.newCall(request).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                if (!resp.isSuccessful) {
                    // This return leaves readReferralStatus itself from inside the inline use
                    // block, and use still closes the response on the way out.
                    callback(null, emptyList<ReferralInvite>(), false, null, "Erro ao carregar indicações (HTTP ${resp.code})")
                    return
                }
                // A body that is not valid JSON throws here and is caught below, which reports the
                // generic error message without an HTTP code.
                val json = JSONObject(text)
                val invites = ArrayList<ReferralInvite>()
                val array = json.optJSONArray("invites")
                if (array != null) {
                    for (i in 0 until array.length()) {
                        // Array entries that are not objects are skipped, so the list may be
                        // shorter than the array.
                        val entry = array.optJSONObject(i) ?: continue
                        // Empty strings become null, and a missing status defaults to pending.
                        invites.add(
                            ReferralInvite(
                                entry.optString("inviteeUid").takeIf { it.isNotEmpty() },
                                entry.optString("status", "pending"),
                                entry.optString("createdAt").takeIf { it.isNotEmpty() },
                                entry.optString("activatedAt").takeIf { it.isNotEmpty() },
                                entry.optString("reason").takeIf { it.isNotEmpty() }
                            )
                        )
                    }
                }
                val invitee = json.optJSONObject("invitee")
                // progress stays null when the response has no invitee object. Missing fields
                // inside the object fall back to false, 0, 0.0 and null.
                val progress = invitee?.let {
                    InviteeProgress(
                        it.optBoolean("bonusGiven", false),
                        it.optInt("progressDaysMet", 0),
                        it.optDouble("minutesToday", 0.0),
                        it.optString("deadlineAt").takeIf { s -> s.isNotEmpty() }
                    )
                }
                val code = json.optString("code").takeIf { it.isNotEmpty() }
                // A missing or empty code is passed on as null, and claimed defaults to false.
                callback(code, invites, json.optBoolean("claimed", false), progress, null)
            }
        } catch (e: Exception) {
            Log.e("ReferralActivity", "getReferralStatus failed: $url", e)
            callback(null, emptyList<ReferralInvite>(), false, null, "Erro ao carregar indicações")
        }
    }
}
