/*
 * Holds a kind code plus five untyped arguments and, when run, casts the arguments back according
 * to that code to perform one action. The actions are registering a Cast session listener,
 * preparing a playback intent before an interstitial ad, posting a user notification over HTTP,
 * forwarding to catalog or TV view-binding helpers, copying a downloaded video into the gallery,
 * filling a report row's labels, or running a traced block that reports its outcome. Callers pick
 * the kind through the primary constructor or one of two typed constructors that fix it at 4 or
 * 10. Branches 2 and 8 do network or file I/O inline and hand their results to the UI thread
 * through runOnUiThread.
 */
package app.callbacks

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Trace
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvPlayerActivity
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import app.feed.ReportViewHolder
import app.download.Item as DownloadItem
import app.ads2.Item
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import streaming.StreamUrls
import androidx.work.Operation as TraceSection
import androidx.work.Operation.State.FAILURE as FailureResult
import androidx.tracing.Trace as TraceHelper
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Runs one of several queued actions; [kind] selects which one and how the five arguments are read. */
class DispatchTask : Runnable {

    /**
     * Selects the branch in run; values 0 to 9 have their own branches and any other value, such
     * as the 10 set by the work constructor, takes the final else branch.
     */
    @JvmField
    val kind: Int
    /**
     * These five fields have no fixed meaning; each branch of run casts them to its own types, so
     * a caller passing the wrong type only fails with ClassCastException when run executes.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?
    @JvmField
    val fifth: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int
    ) {
        // Arguments are stored unchanged, with kind taken as the last constructor parameter.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Parameters are declared in the order first, second, fourth, fifth, third, so the error
     * callback comes last here but is stored in third, matching the argument order fetchCatalog
     * expects in branch 4.
     */
    constructor(first: String?, second: String?, fourth: String?, fifth: Function2<*, *, *>?, third: Function1<*, *>?) :
        this(first, second, third, fourth, fifth, 4)

    /**
     * The listener slots are also reordered here: the block is passed third but stored in fifth,
     * while the LiveData and future are stored in third and fourth.
     */
    constructor(first: TraceSection?, second: String?, fifth: Function0<*>?, third: androidx.lifecycle.MutableLiveData<*>?, fourth: androidx.work.impl.utils.futures.SettableFuture<*>?) :
        this(first, second, third, fourth, fifth, 10)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Branch 3 does nothing, so a task built with kind 3 completes silently.
        when (kind) {
            0 -> {
                val activity = first as BaseActivity
                val listenerRef = second as Ref.ObjectRef<Any?>
                val startCallback = third as Function1<String, Unit>
                val endCallback = fourth as Function1<Boolean, Unit>
                val changeCallback = fifth as Function0<String?>
                var castContext: CastContext? = null
                try {
                    // If the shared Cast context cannot be obtained, the branch ends without
                    // registering anything and listenerRef keeps its old value.
                    castContext = CastContext.getSharedInstance(activity)
                } catch (e: Throwable) {
                    Log.e("CastHelper", "getSharedInstance failed in register", e)
                }
                if (castContext != null) {
                    // Only one session listener is kept registered at a time
                    try {
                        val previous = CastHelper.sessionListener
                        if (previous != null) {
                            castContext.sessionManager.removeSessionManagerListener(previous, CastSession::class.java)
                            Log.d("CastHelper", "register: removed previous globalSessionListener")
                        }
                    } catch (e: Throwable) {
                        Log.e("CastHelper", "register: failed to remove old listener", e)
                    }
                    // The new listener is saved globally and into listenerRef even when adding it
                    // fails, so the next registration will still try to remove it.
                    val awaitStatus = CastSessionListener(activity, changeCallback, startCallback, endCallback)
                    try {
                        castContext.sessionManager.addSessionManagerListener(awaitStatus, CastSession::class.java)
                    } catch (e: Throwable) {
                        Log.e("CastHelper", "addSessionManagerListener failed", e)
                    }
                    CastHelper.sessionListener = awaitStatus
                    listenerRef.element = awaitStatus
                }
            }
            1 -> {
                val loadingDialog = first as LoadingDialog
                val webViewBridge = second as String
                val item = third as Item
                val intent = fourth as Intent
                val inicioActivity = fifth as InicioActivity
                try {
                    // Dialog dismissal errors are ignored so the fallback URL is always built.
                    loadingDialog.dismiss2()
                } catch (unused: Throwable) {
                }
                Log.w("CW_HomeClick", "Signed FAIL base='$webViewBridge' -> fallback PlayflixUrl.generate")
                // If generating a URL from the base link throws, the item's stored videoUrl is
                // used instead, which may itself be null.
                val wrapperCache: String? = try {
                    StreamUrls.generate(webViewBridge)
                } catch (unused: Throwable) {
                    item.videoUrl
                }
                intent.putExtra("videoUrl", wrapperCache)
                try {
                    Log.d("CW_SignedUrl", "finalUrl(fallback)='$wrapperCache'")
                } catch (unused2: Throwable) {
                }
                val continuation = item.type
                val nuhImage = item.posterPath
                val title = item.title
                val tmdbId = item.tmdbId
                // Any type other than exactly "movie", including null, is sent as an episode with
                // season, episode and base link extras; missing tmdbId, season or episode values
                // become 0.
                if (continuation == "movie") {
                    intent.putExtra("content_type", "movie")
                    intent.putExtra("tmdbId", tmdbId ?: 0)
                    intent.putExtra("title", title)
                    intent.putExtra("posterPath", nuhImage)
                } else {
                    intent.putExtra("content_type", "episode")
                    intent.putExtra("tmdbId", tmdbId ?: 0)
                    intent.putExtra("seriesTitle", title)
                    intent.putExtra("posterPath", nuhImage)
                    intent.putExtra("season", item.season ?: 0)
                    intent.putExtra("episode", item.episode ?: 0)
                    intent.putExtra("baseViewingLink", item.baseViewingLink)
                }
                // The prepared intent is wrapped in a PendingAction of kind 2 and handed to the ad
                // manager together with the premium flag.
                InterstitialAdManager.getInstance(inicioActivity)
                    .showAdIfAvailable(inicioActivity, inicioActivity.isPremiumUser, PendingAction(intent, inicioActivity, 2))
            }
            2 -> {
                val item = first as AdminUser
                val title = second as String
                val body = third as String
                val activity = fourth as UserAdminActivity
                val token = fifth as String
                var connection: HttpURLConnection? = null
                try {
                    // The request body is a JSON object with the user's uid and the notification
                    // title and body, authorised with the passed bearer token; connecting may wait
                    // 15 seconds and reading 20 seconds.
                    connection = URL("https://notifications.example/sendNotificationToUser").openConnection() as HttpURLConnection
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                    connection.setRequestProperty("Authorization", "Bearer $token")
                    connection.connectTimeout = 15000
                    connection.readTimeout = 20000
                    val payload = JSONObject().put("uid", item.uid).put("title", title).put("body", body).toString()
                    connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                    val responseCode = connection.responseCode
                    // A failure while reading the response leaves the body empty
                    val stringBuilder = try {
                        // A 2xx code reads the normal stream and any other code reads the error
                        // stream; a null error stream makes the reader throw, which the catch
                        // turns into an empty body.
                        val stream = if (responseCode >= 200 && responseCode < 300) {
                            connection.inputStream
                        } else {
                            connection.errorStream
                        }
                        BufferedReader(InputStreamReader(stream)).use { it.readText() }
                    } catch (e: Exception) {
                        ""
                    }
                    connection.disconnect()
                    // The code and body go to the UI thread whether or not the request succeeded;
                    // only exceptions before this point take the FailureAction path.
                    activity.runOnUiThread(UpdateOrNotificationTask(activity, responseCode, stringBuilder, 1))
                } catch (e: Exception) {
                    activity.runOnUiThread(FailureAction(activity, e, 1))
                } finally {
                    // This covers exceptions thrown before the disconnect above, so the connection
                    // is released on every path.
                    connection?.disconnect()
                }
            }
            // Kind 3 was Firestore's own client start-up (FirestoreClient, ComponentProvider,
            // GrpcMetadataProvider); the in-memory Firestore stand-in has no such client, and no app
            // code builds this kind.
            3 -> Unit
            4 -> XtreamVodSource.fetchCatalog(first as String, second as String, fourth as String, fifth as (List<com.jalritra.plus.repository.VodItem>, List<com.jalritra.plus.repository.VodItem>) -> Unit, third as (Throwable) -> Unit)
            5 -> TvPlayerActivity.updateInfoViews(first as TvPlayerActivity, second as TextView, third as TextView, fourth as PlayerView, fifth as View)
            6 -> TvSeriesDetailsActivity.bindSeriesInfo(first as TextView, second as XtreamVodSource.SeriesInfo, third as ContentItem, fourth as TextView, fifth as ImageView)
            7 -> TvSeriesDetailsActivity.bindSeasonChips(first as TvSeriesDetailsActivity, second as ArrayList<*>, third as ChipGroup, fourth as XtreamVodSource.SeriesInfo, fifth as EpisodesTvAdapter)
            8 -> {
                val downloadsSeriesDetailActivity = first as DownloadsSeriesDetailActivity
                val downloadItem = second as DownloadItem
                val title = third as String
                val file = fourth as File
                val dialog = fifth as Dialog
                val objectRef = Ref.ObjectRef<Throwable>()
                var insert: android.net.Uri? = null
                try {
                    val contentValues = ContentValues()
                    val title2 = downloadItem.title
                    // The name is the download's own title, falling back to the passed title, with
                    // .mp4 appended; a title of "Ep 1" gives "Ep 1.mp4".
                    contentValues.put("_display_name", (title2 ?: title) + ".mp4")
                    contentValues.put("mime_type", "video/mp4")
                    contentValues.put("relative_path", "Movies/VideoVault")
                    // Marking the entry pending keeps it hidden from other apps until is_pending
                    // is reset to 0 after the copy.
                    contentValues.put("is_pending", 1)
                    val contentResolver = downloadsSeriesDetailActivity.contentResolver
                    insert = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues)
                        ?: throw RuntimeException("Falha ao criar entrada na galeria")
                    val openOutputStream = contentResolver.openOutputStream(insert)
                    openOutputStream?.use { output ->
                        FileInputStream(file).use { fileInputStream -> fileInputStream.copyTo(output) }
                    }
                    // Publishes the entry once the copy is done
                    contentValues.clear()
                    contentValues.put("is_pending", 0)
                    contentResolver.update(insert, contentValues, null, null)
                } catch (th: Throwable) {
                    objectRef.element = th
                    // A failed save removes the partly written gallery entry; an error from that
                    // delete is swallowed so the original throwable is the one reported.
                    insert?.let { runCatching { downloadsSeriesDetailActivity.contentResolver.delete(it, null, null) } }
                }
                // Posted in every case; objectRef stays null when the save succeeded and holds the
                // throwable otherwise.
                downloadsSeriesDetailActivity.runOnUiThread(MergedUiRunnable(dialog, 13, objectRef, downloadsSeriesDetailActivity))
            }
            9 -> {
                val reportViewHolder = first as ReportViewHolder
                val str = second as String?
                val str2 = third as String?
                val str3 = fourth as String?
                val groupedReport = fifth as GroupedReport
                // The same second argument is both stored as the poster URL and shown as the
                // title, with a placeholder when it is null.
                reportViewHolder.loadedPosterUrl = str
                reportViewHolder.loadedExtra = str2
                reportViewHolder.tmdbTitleText.setText(if (str != null) str else "(sem título)")
                val vodItem = groupedReport.sample
                var episodeLabel: String? = null
                val season = vodItem.season
                val episode = vodItem.episode
                // Season 2 and episode 5 with a fourth argument of "Drama" give the subtitle "S2 •
                // E5 • Série • Drama"; without both numbers it is "Série • Drama", and without the
                // fourth argument just "Série".
                if (season != null && episode != null) {
                    episodeLabel = "S" + season + " \u2022 E" + episode
                }
                val seriesLabel = str3?.let { "Série \u2022 $it" } ?: "Série"
                reportViewHolder.tmdbSubtitleText.setText(episodeLabel?.let { it + " \u2022 " + seriesLabel } ?: seriesLabel)
            }
            else -> {
                val str = second as String
                val liveData = third as androidx.lifecycle.MutableLiveData<Any?>
                val future = fourth as androidx.work.impl.utils.futures.SettableFuture<Any?>
                val block = fifth as Function0<*>
                // Read once so the end-section call matches whether a section was begun, even if
                // tracing is toggled while the block runs.
                val isEnabled = TraceHelper.isEnabled()
                try {
                    if (isEnabled) {
                        // Android trace section names may not exceed 127 characters, so longer
                        // labels are cut to fit.
                        Trace.beginSection(str.take(127))
                    }
                    try {
                        block.invoke()
                        val success = TraceSection.SUCCESS
                        // Both listeners get the outcome: SUCCESS after the block returns
                        // normally, or a FAILURE carrying the throwable with the future completed
                        // exceptionally.
                        liveData.postValue(success)
                        future.set(success)
                    } catch (e: Throwable) {
                        val failure = FailureResult(e)
                        liveData.postValue(failure)
                        future.setException(e)
                    }
                } finally {
                    if (isEnabled) {
                        // Runs in finally so a begun section is always closed, even if posting the
                        // result throws.
                        Trace.endSection()
                    }
                }
            }
        }
    }
}
