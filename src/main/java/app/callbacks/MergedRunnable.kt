package app.callbacks

import android.view.View
import android.widget.Spinner
import android.widget.Toast
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.SearchActivity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The app's merged Runnable (a shrinker folded many lambdas into this class): kind picks the branch, and a, b and c are cast per branch.
 */
class MergedRunnable(val a: Any?, val kind: Int, val b: Any?, val c: Any?) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                // Builds the search index (AdminConfigBinder): POST to the function with the
                // admin token, then report on the UI thread. Runs on a worker thread.
                val url = a as String
                val token = b as String
                val activity = c as AdminContentsConfigActivity
                try {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                        setRequestProperty("Authorization", "Bearer $token")
                        connectTimeout = 15000
                        readTimeout = 120000
                    }
                    conn.outputStream.use { it.write("{}".toByteArray(Charsets.UTF_8)) }
                    val code = conn.responseCode
                    val body = try {
                        val stream = if (code in 200..299) conn.inputStream else conn.errorStream
                        BufferedReader(InputStreamReader(stream)).use { it.readText() }
                    } catch (e: Exception) {
                        ""
                    }
                    conn.disconnect()
                    activity.runOnUiThread {
                        activity.progress.visibility = View.GONE
                        if (code in 200..299) {
                            Toast.makeText(activity, "Índice de busca atualizado", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(activity, "Erro $code: $body", Toast.LENGTH_LONG).show()
                        }
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread {
                        activity.progress.visibility = View.GONE
                        Toast.makeText(activity, "Falha ao gerar índice: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            20 -> {
                // Backfill: the uid's photo exists at photoUrl.
                val activity = a as ProfilePhotoBackfillActivity
                activity.appendLog("[ok] ${b as String} -> ${c as String}")
            }
            21 -> {
                // Backfill: the HEAD request for the uid failed.
                val activity = a as ProfilePhotoBackfillActivity
                activity.appendLog("[erro] ${b as String}: ${(c as Exception).message}")
            }
            22 -> {
                // Backfill: summary after every uid was checked; the controls come back.
                val activity = a as ProfilePhotoBackfillActivity
                val ok = b as Ref.IntRef
                val miss = c as Ref.IntRef
                activity.appendLog("[fim] com foto=${ok.element} sem foto=${miss.element}")
                activity.setControlsEnabled(true)
            }
            23 -> {
                // Referral screen: generateReferralCode answers {code, message}; the callback gets both.
                val activity = a as ReferralActivity
                @Suppress("UNCHECKED_CAST")
                val callback = c as (Any?, String) -> Any?
                try {
                    activity.httpClient.newCall(b as Request).execute().use { resp ->
                        val text = resp.body?.string().orEmpty()
                        if (!resp.isSuccessful) {
                            callback(null, "Erro ao gerar código (HTTP ${resp.code})")
                            return
                        }
                        val json = JSONObject(text)
                        callback(json.optString("code").takeIf { it.isNotEmpty() }, json.optString("message"))
                    }
                } catch (e: Exception) {
                    callback(null, "Erro ao gerar código")
                }
            }
            24 -> {
                // Search screen: the merged movie and TV genre names go into the genre spinner.
                @Suppress("UNCHECKED_CAST")
                val genres = a as List<String>
                val activity = b as SearchActivity
                activity.showGenres(genres, c as Spinner)
            }
            11 -> {
                // New order (cb2, DialogConfirmListener type 7): TMDB title search on a worker
                // thread; the results go to MyOrdersActivity on the UI thread (an empty list when
                // the search failed).
                val url = a as String
                val activity = b as com.jalritra.plus.MyOrdersActivity
                val type = c as String
                val results = ArrayList<SearchItem>()
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connectTimeout = 15000
                    conn.readTimeout = 20000
                    val body = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
                    conn.disconnect()
                    val array = org.json.JSONObject(body).optJSONArray("results")
                    if (array != null) {
                        for (i in 0 until array.length()) {
                            val o = array.optJSONObject(i) ?: continue
                            val title = if (type == "movie") o.optString("title") else o.optString("name")
                            val date = (if (type == "movie") o.optString("release_date") else o.optString("first_air_date")).takeIf { it.isNotBlank() }
                            val poster = o.optString("poster_path").takeIf { it.isNotBlank() && it != "null" }
                            results.add(SearchItem(title, o.optInt("id"), date?.take(4), poster, date))
                        }
                    }
                } catch (e: Exception) {
                    android.util.Log.e("MyOrdersActivity", "TMDB search failed", e)
                }
                activity.runOnUiThread {
                    activity.progress.visibility = View.GONE
                    activity.showSearchResults(results, type)
                }
            }
            4 -> {
                // Cast row of the film details (app/ads/CallbackDispatcher kind 11): a is the
                // activity, b the cast (name and photo pairs of BackgroundTask2), c the
                // RecyclerView. Runs on the UI thread.
                val recycler = c as androidx.recyclerview.widget.RecyclerView
                @Suppress("UNCHECKED_CAST")
                val cast = (b as List<Pair<String, String?>>).map { app.feed.Ator(it.first, it.second) }
                recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                    recycler.context, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false
                )
                recycler.adapter = app.feed.ActorAdapter(cast)
            }
            5 -> {
                // Film details (app/ads/DispatchAction kind 3): the signed link could not be made
                // for path b; a is the loading dialog, c the screen.
                val dialog = a as app.ads2.LoadingDialog
                val activity = c as com.jalritra.plus.DetalhesFilmeActivity
                dialog.dismiss2()
                Toast.makeText(activity, "Não foi possível gerar o link agora.", Toast.LENGTH_SHORT).show()
            }
            13 -> {
                // Channel player (app/ads/DispatchAction kind 6), after the token was applied to
                // the stream URLs: while a Cast session is active the status overlay says the
                // video is being sent.
                val activity = a as com.jalritra.plus.PlayerChannelActivity
                val castStatus = b as android.widget.TextView
                val castOverlay = c as View
                val casting = try {
                    com.google.android.gms.cast.framework.CastContext.getSharedInstance(activity)
                        .sessionManager.currentCastSession != null
                } catch (e: Throwable) {
                    false
                }
                if (casting) {
                    com.jalritra.plus.PlayerChannelActivity.showCastStatus(castStatus, "Conectado. Enviando vídeo\u2026", castOverlay)
                }
            }
            3 -> {
                // Master code deletion (phone2; app/ads/CallbackDispatcher kind 2, confirmed in
                // DialogClickHandler kind 0): a is the code, b the screen, c the admin ID token.
                // The reply goes to AdminCodesResultTask kind 2, which reloads after a success.
                val code = a as String
                val activity = b as com.jalritra.plus.AdminMasterCodesActivity
                val token = c as String
                try {
                    val body = org.json.JSONObject().put("code", code).toString()
                    val request = okhttp3.Request.Builder()
                        .url(activity.baseUrl + "/adminDeleteMasterCode")
                        .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
                        .addHeader("Authorization", "Bearer $token")
                        .build()
                    activity.httpClient.newCall(request).execute().use { response ->
                        val text = response.body?.string() ?: ""
                        activity.runOnUiThread(AdminCodesResultTask(activity, response, text, 2))
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread(AdminErrorToast(activity, e, 2))
                }
            }
            10 -> {
                // Order notification (ManageOrdersActivity.sendOrderNotification): the POST runs on
                // this worker thread; a failure shows on the screen (app/dispatch/TaskRunnable kind 16).
                val activity = a as com.jalritra.plus.ManageOrdersActivity
                try {
                    (b as okhttp3.OkHttpClient).newCall(c as okhttp3.Request).execute().close()
                } catch (e: Exception) {
                    activity.runOnUiThread(app.dispatch.TaskRunnable(16, activity, e))
                }
            }
            6, 7 -> {
                // Series details (DetalhesSeriesActivity): getTvAvailability answers
                // {"seasons": {"1": [1, 2], ...}}, the episode numbers available per season. Kind 6
                // (all seasons) fills availabilityBySeason and runs the callback; kind 7 hands one
                // season's set to SeriesAvailabilityCallback. When it doesn't answer, nothing changes.
                val activity = b as com.jalritra.plus.DetalhesSeriesActivity
                try {
                    val conn = URL(a as String).openConnection() as HttpURLConnection
                    conn.connectTimeout = 15000
                    conn.readTimeout = 20000
                    val seasons = JSONObject(BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() })
                        .optJSONObject("seasons") ?: JSONObject()
                    val bySeason = LinkedHashMap<Int, Set<Int>>()
                    for (key in seasons.keys()) {
                        val numbers = seasons.optJSONArray(key) ?: continue
                        bySeason[key.toInt()] = (0 until numbers.length()).map { numbers.optInt(it) }.toSet()
                    }
                    if (kind == 6) {
                        activity.runOnUiThread { activity.availabilityBySeason.putAll(bySeason); (c as () -> Any?).invoke() }
                    } else {
                        val callback = c as SeriesAvailabilityCallback
                        callback.invoke(bySeason[callback.seasonIndex] ?: emptySet<Int>(), null)
                    }
                } catch (e: Exception) {
                    android.util.Log.w("DetalhesSeriesLog", "getTvAvailability failed: ${e.message}")
                }
            }
            25 -> {
                // Users admin, "Excluir conta": the account is deleted by the functions server with the
                // admin's token; UserDeleteTask (mode 1) shows the answer and drops the user from the list.
                val user = a as com.jalritra.plus.repository.AdminUser
                val activity = b as com.jalritra.plus.UserAdminActivity
                val request = Request.Builder().url("https://functions.example/adminDeleteUser")
                    .header("Authorization", "Bearer ${c as String}")
                    .post(JSONObject().put("uid", user.uid).toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .build()
                try {
                    okhttp3.OkHttpClient().newCall(request).execute().use { resp ->
                        val body = resp.body?.string().orEmpty()
                        activity.runOnUiThread(UserDeleteTask(resp.code, 1, activity, user, body))
                    }
                } catch (e: Exception) {
                    activity.runOnUiThread(UserDeleteTask(-1, 1, activity, user, e.message ?: ""))
                }
            }
            // other kinds: add above this line
            else -> throw IllegalStateException("MergedRunnable: kind $kind has no branch")
        }
    }
}
