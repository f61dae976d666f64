/*
 * Runs one of several jobs chosen by an integer kind and keeps all arguments in six untyped slots
 * that run() casts back. Each secondary constructor fixes the kind, or takes it from the caller,
 * and decides which argument goes into which slot. The slot order in a constructor and the casts
 * in the matching branch of run() must therefore change together. Kinds 0, 2 and 3 make blocking
 * HTTP calls, so they must run off the main thread. Kind 0 posts its outcome to the UI thread,
 * while kinds 2 and 3 call their callback on whatever thread runs them. Kind 1, kind 6 and the
 * last branch work on dialogs, intents and views and do no network I/O themselves.
 */
package app.callbacks

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.tv.TvMovieDetailsActivity
import app.ads2.Item
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import androidx.appcompat.app.AlertDialog as DialogHolder
import app.feed.ReportViewHolder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class BackgroundTask3(
    private val taskId: Int,
    private val scope: Any?,
    private val value: Any?,
    private val extra: Any?,
    private val target: Any?,
    private val owner: Any?,
    private val callback: Any?
) : Runnable {

    /**
     * Kind 6: each text is paired with its view, firstText→scope with firstView→target,
     * secondText→value with secondView→owner, and thirdText→extra with thirdView→callback. run()
     * hands them on in those same pairs.
     */
    constructor(
        firstView: TextView,
        firstText: String?,
        secondView: TextView,
        secondText: String?,
        thirdView: TextView,
        thirdText: String?
    ) : this(6, firstText, secondText, thirdText, firstView, secondView, thirdView)

    /**
     * Referral claim: taskId 2 logs it as a referral-code claim and 3 as a master-code claim.
     * payload is only logged, and the request, already built by the caller, is sent unchanged.
     */
    constructor(
        activity: ReferralActivity,
        payload: String,
        macHash: String,
        deviceId: String,
        request: Request,
        onResult: ReferralClaimCallback,
        taskId: Int
    ) : this(taskId, payload, macHash, deviceId, activity, request, onResult)

    /**
     * Kind 7: posterPath goes into scope and the holder into owner. run() handles this kind in its
     * last branch.
     */
    constructor(
        holder: ReportViewHolder,
        posterPath: String?,
        subtitle: String?,
        title: String?,
        extraValue: String?,
        releaseYear: String?
    ) : this(7, posterPath, subtitle, title, extraValue, holder, releaseYear)

    /**
     * Kind 1: baseUrl is kept only for a log line; signedUrl is the value the player intent
     * receives.
     */
    constructor(
        loadingDialog: LoadingDialog,
        baseUrl: String,
        signedUrl: String,
        intent: Intent,
        item: Item,
        activity: InicioActivity
    ) : this(1, baseUrl, signedUrl, loadingDialog, intent, item, activity)

    /**
     * The kind is chosen by the caller, and the slots are filled in the order argument, first,
     * second, third, uploadCallback, resolver. The branch picked by taskId decides how they are
     * read.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        uploadCallback: Any,
        resolver: ContentResolver,
        argument: String,
        taskId: Int
    ) : this(taskId, argument, first, second, third, uploadCallback, resolver)

    /**
     * Kind 0: admin content sync. baseDomain may be null or blank, and in that case it is left out
     * of the request body.
     */
    constructor(
        syncScope: String,
        baseDomain: String?,
        syncUrl: String,
        token: String,
        activity: AdminContentsConfigActivity,
        dialog: DialogHolder
    ) : this(0, syncScope, baseDomain, syncUrl, token, activity, dialog)

    override fun run() {
        // Each branch casts its slots back to the types its constructor stored. A slot holding
        // another type throws ClassCastException.
        when (taskId) {
            0 -> {
                val syncScope = scope as String?
                val baseDomain = value as String?
                val syncUrl = extra as String
                val token = target as String
                val activity = owner as AdminContentsConfigActivity
                val dialogHolder = callback as DialogHolder

                // startedAt is taken before the client is built, so the reported time covers
                // setup, the request and reading the body. It also gives the time to failure in
                // the outer catch.
                val startedAt = System.currentTimeMillis()
                try {
                    // The 8-minute read and write limits let a slow sync response arrive before
                    // the call times out. An unreachable host still fails after 30 seconds.
                    val client = OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(8, TimeUnit.MINUTES)
                        .writeTimeout(8, TimeUnit.MINUTES)
                        .build()

                    val mediaType = "application/json; charset=utf-8".toMediaType()
                    // If syncScope is null, org.json's put removes the key instead of storing
                    // null, so the body can be just {}.
                    val bodyJson = JSONObject()
                        .put("scope", syncScope)

                    if (baseDomain != null && !baseDomain.isBlank()) {
                        bodyJson.put("baseDomain", baseDomain)
                    }

                    val body = bodyJson.toString().toRequestBody(mediaType)
                    val request = Request.Builder()
                        .url(syncUrl)
                        .post(body)
                        .addHeader("Authorization", "Bearer " + token)
                        .addHeader("Content-Type", "application/json")
                        .build()

                    // execute() blocks this thread until the response arrives. use closes the
                    // response even if code inside throws.
                    client.newCall(request).execute().use { response ->
                        val ms = System.currentTimeMillis() - startedAt
                        val ok = response.isSuccessful
                        // The body can be read only once, so it is read here. A missing body
                        // becomes an empty string.
                        val bodyText = response.body?.string() ?: ""

                        if (!ok) {
                            // Example: a 403 with a long HTML error page yields the code plus only
                            // the first 200 characters of that page.
                            val msg = "Falha ao sincronizar (" + response.code + "): " +
                                    bodyText.take(200)
                            // The last argument chooses how DialogResultRunnable reports: 2 for
                            // failure here, 3 for success below.
                            activity.runOnUiThread(DialogResultRunnable(dialogHolder, activity, msg, 2))
                        } else {
                            // Example: ms = 12345 gives 12.345, which the format below shows as
                            // 12.3 s, using the default locale's decimal separator.
                            val seconds = ms / 1000.0
                            // If the body is not valid JSON, the message still reports success,
                            // with the unrounded seconds value and the parse error.
                            val msg = try {
                                // A successful but empty reply is parsed as {}, so every field
                                // falls back to its default instead of throwing.
                                val safeBody = if (bodyText.isBlank()) "{}" else bodyText
                                val json = JSONObject(safeBody)

                                val outScope = json.optString("scope", syncScope)
                                val removedMovies = json.optInt("removedMovies", 0)
                                val removedTv = json.optInt("removedTv", 0)
                                val addedMovies = json.optInt("addedMovies", 0)
                                val addedTv = json.optInt("addedTv", 0)
                                val updatedLinks = json.optInt("updatedLinks", 0)

                                // -1 marks a missing count. The before/after line is printed only
                                // when both counts are present and not negative.
                                val before = json.optInt("beforeCount", -1)
                                val after = json.optInt("afterCount", -1)

                                buildString {
                                    append("Escopo: ").append(outScope).appendLine()
                                    if (before >= 0 && after >= 0) {
                                        append("Antes: ").append(before)
                                            .append(" itens, Depois: ").append(after)
                                            .appendLine()
                                    }
                                    append("Filmes adicionados: ").append(addedMovies)
                                        .append(" | removidos: ").append(removedMovies).appendLine()
                                    append("Séries adicionadas: ").append(addedTv)
                                        .append(" | removidas: ").append(removedTv).appendLine()
                                    append("Links atualizados: ").append(updatedLinks).appendLine()
                                    append("Tempo: ")
                                        .append(String.format("%.1f s", seconds))
                                }
                            } catch (e: Exception) {
                                "Sincronizado em " + seconds + "s, mas houve erro ao ler resposta: " +
                                        e.message
                            }
                            activity.runOnUiThread(DialogResultRunnable(dialogHolder, activity, msg, 3))
                        }
                    }
                } catch (e: Exception) {
                    // Any failure before or during the call, such as a bad URL, a timeout or a
                    // network error, is reported with the elapsed time through ErrorDialogRunnable
                    // on the UI thread.
                    val ms = System.currentTimeMillis() - startedAt
                    activity.runOnUiThread(ErrorDialogRunnable(dialogHolder, activity, ms, e, 1))
                }
                return
            }
            1 -> {
                val signedUrl = value as String
                val loadingDialog = extra as LoadingDialog
                val intent = target as Intent
                val series = owner as Item
                val context = callback as InicioActivity
                try {
                    // Dismissal errors are swallowed, so a dialog that can no longer be dismissed
                    // does not stop the launch.
                    loadingDialog.dismiss()
                } catch (ignored: Throwable) {
                }

                Log.d("CW_HomeClick", "Signed OK base='" + scope + "' -> signed='" + signedUrl + "'")

                intent.putExtra("videoUrl", signedUrl)
                try {
                    Log.d("CW_SignedUrl", "finalUrl(signed)='" + signedUrl + "'")
                } catch (ignored: Throwable) {
                }

                // Only the type "movie" is sent as a movie. Every other type, null included, is
                // sent as an episode with season, episode and baseViewingLink, and null numbers
                // become 0.
                val mediaType2 = series.type
                val posterPath = series.posterPath
                val title = series.title
                val tmdbId = series.tmdbId
                if (mediaType2 == "movie") {
                    intent.putExtra("content_type", "movie")
                    intent.putExtra("tmdbId", if (tmdbId != null) tmdbId.toInt() else 0)
                    intent.putExtra("title", title)
                    intent.putExtra("posterPath", posterPath)
                } else {
                    intent.putExtra("content_type", "episode")
                    intent.putExtra("tmdbId", if (tmdbId != null) tmdbId.toInt() else 0)
                    // Episodes carry the title under seriesTitle rather than title, so the
                    // receiver must read the key that matches content_type.
                    intent.putExtra("seriesTitle", title)
                    intent.putExtra("posterPath", posterPath)
                    val season = series.season
                    intent.putExtra("season", if (season != null) season.toInt() else 0)
                    val episode = series.episode
                    intent.putExtra("episode", if (episode != null) episode.toInt() else 0)
                    intent.putExtra("baseViewingLink", series.baseViewingLink)
                }
                // The player launch is handed to showAdIfAvailable as its completion lambda. When
                // the player starts therefore depends on that call and does not happen here
                // directly.
                InterstitialAdManager.getInstance(context)
                    .showAdIfAvailable(context, context.adKey) { LaunchPlayerAction(intent, context, 1).invoke() }
                return
            }
            2, 3 -> {
                val activity = target as ReferralActivity
                val macHash = value as String
                val deviceId = extra as String
                val request = owner as Request
                val callback = callback as ReferralClaimCallback
                // The two kinds differ only in this log label; the request is handled the same way
                // for both.
                val label = if (taskId == 2) "claimReferralCode: payload=" else "claimMasterCode: payload="

                try {
                    Log.d(activity.logTag, label + scope + " (macHash=" + macHash + ", deviceId=" + deviceId + ")")
                    // The call blocks on the activity's shared client.
                    activity.httpClient.newCall(request).execute().use { response ->
                        val success = response.isSuccessful

                        // A null body makes !! throw, and the outer catch turns that into
                        // callback(false, message).
                        var message = response.body!!.string()

                        // An "error" field takes precedence over "message". A body that is not
                        // JSON, or has neither field, is kept as raw text.
                        try {
                            val json = JSONObject(message)
                            if (json.has("error")) {
                                message = json.optString("error", message)
                            } else if (json.has("message")) {
                                message = json.optString("message", message)
                            }
                        } catch (ignored: Exception) {}

                        // On success the server text is replaced by a fixed message. On failure a
                        // blank body gives, for example, "Erro 500".
                        val displayMessage = if (success) {
                            "Resgate enviado"
                        } else {
                            if (!message.isBlank()) message else "Erro ${response.code}"
                        }

                        // The callback runs on the thread executing run(); it is not posted to the
                        // UI thread.
                        callback.invoke(success, displayMessage)
                    }
                } catch (e: Exception) {
                    // Network failures and the null-body case end up here, and e.message can be
                    // null.
                    callback.invoke(false, e.message)
                }
            }
            // Kinds 4 and 5 were FeedRepository's media and image upload workers; the repository
            // now runs its uploads itself and no caller builds these kinds.
            6 -> {
                TvMovieDetailsActivity.applyFallbackText(
                    target as TextView,
                    scope as String,
                    owner as TextView,
                    value as String,
                    callback as TextView,
                    extra as String
                )
            }
            else -> {
                // This branch is reached by kind 7 and by any kind not handled above. The slots
                // are read as the holder constructor stored them.
                val holder = owner as ReportViewHolder
                val subtitle = value as String?
                val title = extra as String?
                val extraValue = target as String?
                val releaseYear = callback as String?
                holder.loadedTitle = title
                val posterImage = holder.posterImage
                holder.loadedSubtitle = subtitle
                holder.loadedPosterUrl = scope as String?
                holder.loadedExtra = extraValue
                val tmdbTitleText = holder.tmdbTitleText
                // A null title shows "(sem título)". A release year Y gives the subtitle "Filme •
                // Y", and no year gives just "Filme".
                val shownTitle = if (title != null) title else "(sem título)"
                tmdbTitleText.text = shownTitle
                val shownSubtitle = if (releaseYear == null) "Filme" else "Filme • " + releaseYear
                holder.tmdbSubtitleText.text = shownSubtitle

                // posterPath is appended to the TMDB w500 base, so "/abc.jpg" ends in
                // w500/abc.jpg. The URL is null only when posterPath is null; then the placeholder
                // is set and Glide is skipped.
                val url = if (scope != null) "https://image.tmdb.org/t/p/w500$scope" else null
                if (url.isNullOrEmpty()) {
                    posterImage.setImageResource(R.drawable.placeholder)
                    return
                }

                // Glide shows the placeholder while loading and again if the load fails, and crops
                // the image to fill the view.
                Glide.with(posterImage.context)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(posterImage)
            }
        }
    }
}
