/*
 * Routes one awaited value to many unrelated follow-ups, chosen by kind, and casts owner, a and b
 * to what that kind needs. The token kinds start a backend call through post, whose reply arrives
 * on a worker thread. Most kinds switch to the UI thread with runOnUiThread or View.post before
 * touching views. Kind 13 edits reports/all inside a Firestore transaction through updateReports.
 * The casts are unchecked, so a kind given the wrong owner or value fails with ClassCastException.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.ads2.LoadingDialog
import app.download.DownloadsRepository
import app.download.Item
import app.feed.MovieViewHolder
import app.feed.SeriesViewHolder
import app.genres.TmdbApi
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.ReportsActivity
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.downloads.VideoDownloadWorker
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Merged one-argument callback. The first constructor form keeps (owner, kind, a, b), the second
 * (owner, a, b, kind); kind decides what the argument is:
 * 0 admin contents sync (scope and base domain), 9 TV nickname, 10 profile photo upload and 12 profile
 * photo removal all get the admin's/user's GetTokenResult and call the backend; 11 gets whether the
 * removal worked; 13 gets the admin note for a grouped report's new status; 23 gets the signed URL
 * of a download to restart; 25 and 26 get TMDB details for a grid card's year badge.
 */
class ResultCallback2 private constructor(
    private val owner: Any?,
    private val a: Any?,
    private val b: Any?,
    private val kind: Int,
    @Suppress("UNUSED_PARAMETER") marker: Boolean
) : (Any?) -> Unit {
    /**
     * marker only tells the two public signatures apart; both forms store the same four fields.
     */
    constructor(owner: Any?, kind: Int, a: Any?, b: Any?) : this(owner, a, b, kind, true)

    constructor(owner: Any?, a: Any?, b: Any?, kind: Int) : this(owner, a, b, kind, false)

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val activity = owner as AdminContentsConfigActivity
                // A null token is sent as an empty string.
                val token = (value as GetTokenResult).token
                // The wait dialog goes to BackgroundTask3, which closes it with the sync's report.
                val dialog = androidx.appcompat.app.AlertDialog.Builder(activity).setView(activity.layoutInflater.inflate(R.layout.dialog_loading, null)).setCancelable(false).create()
                dialog.window?.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(android.graphics.Color.TRANSPARENT))
                dialog.show()
                // a is the sync scope and b the base domain; the sync runs on a new thread.
                Thread(BackgroundTask3(a as String, b as String?, "https://functions.example/syncContents", token ?: "", activity, dialog)).start()
            }
            9 -> {
                val activity = owner as PairingAcceptActivity
                val token = (value as GetTokenResult).token
                val json = JSONObject().put("pairingId", a as String?).put("nickname", b as String).toString()
                // The reply arrives on post's worker thread. Only a 2xx answer confirms and
                // reloads the pairing list; any other status, or a thrown request (code -1), shows
                // the code.
                post("https://pairing.example/updatePairingName", json, token) { ok, code, _ ->
                    activity.runOnUiThread {
                        if (ok) {
                            Toast.makeText(activity, "Apelido salvo", Toast.LENGTH_SHORT).show()
                            activity.loadPairings()
                        } else {
                            Toast.makeText(activity, "Erro ao salvar apelido: HTTP $code", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
            10 -> {
                val user = owner as FirebaseUser
                val activity = b as ProfileActivity
                val token = (value as GetTokenResult).token
                // owner is the user, a the base64 image and b the activity. Code -1 only comes
                // from post's catch. So a failed request goes to ProfileErrorRunnable, while any
                // HTTP answer, even a non-2xx one, reaches ActionTask with its ok flag and body.
                val json = JSONObject().put("uid", user.uid).put("imageBase64", a as String).toString()
                // ActionTask (kind 3) shows, saves and caches the photo the answer names.
                post("https://functions.example/uploadProfilePhoto", json, token) { ok, code, body ->
                    activity.runOnUiThread(if (code == -1) ProfileErrorRunnable(activity, 0) else ActionTask(ok, activity, body, user))
                }
            }
            11 -> {
                val activity = owner as ProfileActivity
                // hasPhoto is a Ref shared with the caller; success sets it to false.
                val hasPhoto = b as Ref.BooleanRef
                val ok = value as Boolean
                activity.runOnUiThread {
                    if (ok) {
                        hasPhoto.element = false
                        (activity.binding.imageProfilePic as ImageView).setImageResource(R.drawable.ic_profile_placeholder)
                        // The profile cache is rewritten from what the screen currently shows: the
                        // name, the e-mail and whether the premium badge is visible.
                        app.ads2.ProfileCache.save(activity, activity.binding.textName.text.toString(), activity.binding.textEmail.text.toString(),
                            activity.binding.badgePremium.visibility == View.VISIBLE, null, "")
                        Toast.makeText(activity, "Foto removida", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, "Não foi possível remover a foto", Toast.LENGTH_SHORT).show()
                    }
                }
            }
            12 -> {
                // onDone is called on post's worker thread, with true only for a 2xx reply, so it
                // must switch threads itself, as kind 11 does.
                @Suppress("UNCHECKED_CAST")
                val onDone = owner as (Any?) -> Unit
                val token = (value as GetTokenResult).token
                val json = JSONObject().put("uid", a as String).toString()
                post("https://functions.example/removeProfilePhoto", json, token) { ok, _, _ -> onDone(ok) }
            }
            13 -> {
                val activity = owner as ReportsActivity
                val report = a as GroupedReport
                val status = b as String
                // The note may be null; in that case updateReports leaves any existing adminNote
                // untouched.
                val note = value as String?
                updateReports(activity, report, status, note)
            }
            23 -> {
                val activity = owner as DownloadsActivity
                val dialog = a as LoadingDialog
                val item = b as Item
                val signedUrl = value as String
                activity.runOnUiThread {
                    dialog.dismiss2()
                    // A null tmdbId, season or episode is sent as 0 in the worker input.
                    val input = Data.Builder().putAll(
                        mapOf(
                            "id" to item.id, "url" to signedUrl, "title" to item.title,
                            "posterPath" to item.posterPath, "type" to item.type,
                            "tmdbId" to (item.tmdbId ?: 0), "season" to (item.season ?: 0), "episode" to (item.episode ?: 0)
                        )
                    ).build()
                    // Tagging the request with the item id lets WorkManager find this work by that
                    // id.
                    val request = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
                        .setInputData(input).addTag(item.id).build()
                    // The stored progress is reset to pending with zero counters before the work
                    // is queued, so the reloaded list shows the restart.
                    DownloadsRepository.updateProgress(activity, item.id, "pending", 0, 0L, 0L)
                    WorkManager.getInstance(activity).enqueue(request)
                    Toast.makeText(activity, "Baixando novamente", Toast.LENGTH_SHORT).show()
                    activity.reloadDownloads()
                }
            }
            25 -> {
                val holder = owner as MovieViewHolder
                // A null details passes a null release date; the badge is bound on the UI thread
                // through the card's view.
                val details = value as TmdbApi.MovieDetails?
                holder.itemView.post { MovieViewHolder.bindYearBadge(holder, b as String, details?.releaseDate) }
            }
            else -> {
                // Every kind not listed above lands here and is treated as a series card.
                val holder = owner as SeriesViewHolder
                val details = value as TmdbApi.MovieDetails?
                holder.itemView.post { SeriesViewHolder.bindYearBadge(holder, b as String?, details?.releaseDate) }
            }
        }
    }

    /** Sets status (and the note) on every entry of the group in reports/all, then reloads. */
    private fun updateReports(activity: ReportsActivity, report: GroupedReport, status: String, note: String?) {
        val firestore = FirebaseFirestore.getInstance()
        val ref = firestore.collection("reports").document("all")
        // The ids become a set, so each entry's membership check is a lookup.
        val ids = report.ids.toSet()
        firestore.runTransaction { transaction ->
            val entries = (transaction.get(ref).get("data") as? List<*>).orEmpty()
            val updated = entries.map { entry ->
                val map = entry as? Map<*, *>
                // Only map entries whose id is in the group change; other entries, including
                // non-map ones, are kept as they are. Example: ids {r1, r2} over entries [r1, r3]
                // updates only r1.
                if (map != null && map["id"] in ids) {
                    // Changed entries are copies, so the maps read from the snapshot are not
                    // mutated.
                    val copy = HashMap<Any?, Any?>(map)
                    copy["status"] = status
                    // A blank or null note leaves any previous adminNote in place.
                    if (!note.isNullOrBlank()) copy["adminNote"] = note
                    copy
                } else entry
            }
            // Unlike set, update fails if the document does not exist, and that failure ends in
            // the error toast.
            transaction.update(ref, "data", updated)
            // The transaction returns nothing; success only triggers the reload through
            // ReportsCallback kind 2.
            null
        }.addOnSuccessListener { ReportsCallback(activity, 2).invoke(null) }
            .addOnFailureListener { e -> Toast.makeText(activity, "Erro ao atualizar status: ${e.message}", Toast.LENGTH_LONG).show() }
    }

    /** POSTs json with the bearer token off the main thread; done gets (2xx?, HTTP code, body). */
    private fun post(url: String, json: String, token: String?, done: (Boolean, Int, String?) -> Unit) {
        Thread {
            try {
                // A null token still sends the header, as "Bearer " with nothing after it.
                val request = Request.Builder()
                    .url(url)
                    .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .addHeader("Authorization", "Bearer " + (token ?: ""))
                    .build()
                // A new client is built per call, and use closes the response after done has read
                // the body.
                OkHttpClient().newCall(request).execute().use { resp -> done(resp.isSuccessful, resp.code, resp.body?.string()) }
            } catch (e: Exception) {
                Log.e("ResultCallback2", "request to $url failed", e)
                // Any exception maps to code -1, which kind 10 uses to tell a failed request from
                // an HTTP error.
                done(false, -1, null)
            }
        }.start()
    }
}
