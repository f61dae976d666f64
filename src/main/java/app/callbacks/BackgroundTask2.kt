/*
 * Runs one of several small jobs chosen by taskId, with primary and secondary carrying that job's
 * two inputs, cast to the types each branch expects. The branches that update views of the
 * profile, referral, series or user-admin screens must run on the main thread. The branches that
 * make blocking HTTP calls must run off it, and they hand results back with runOnUiThread, either
 * to other Runnable classes or to kind 4 of this class. Kinds 25 to 28 and every unlisted kind
 * read cached JSON through TmdbApi and pass the parsed fields to a callback on the same thread
 * that ran them.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast



import com.google.android.material.chip.Chip
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.repository.VodRepository

import app.ads.CallbackDispatcher

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref


import app.genres.TmdbApi


import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject






/**
 * taskId picks the branch in run(), and the meaning and type of primary and secondary change with
 * it. A wrong pairing fails with ClassCastException at the first cast of that branch. Any taskId
 * with no branch of its own, including 8 to 24 and negatives, falls into the else branch, which
 * needs a String URL and a CallbackDispatcher.
 */
class BackgroundTask2(
    val taskId: Int,
    val primary: Any?,
    val secondary: Any?
) : Runnable {

    /**
     * Builds a kind 1 job, so the message becomes primary and the screen becomes secondary, in the
     * order branch 1 reads them back.
     */
    constructor(activity: ProfileActivity, message: String) : this(1, message, activity)

    override fun run() {
        // Each branch runs to completion once per run() call. Nothing here is retried, and no
        // state survives between calls apart from what a branch writes into the activity it was
        // given.
        when (taskId) {

            0 -> {
                // Kind 0 receives the IOException as primary. Kind 1 gets only a message string,
                // yet it restores the screen in the same three steps.
                val error = primary as IOException
                val activity = secondary as ProfileActivity
                Log.e("ProfileActivityLog", "Erro ao gerar IPTV", error)
                Toast.makeText(
                    activity,
                    "Erro ao gerar IPTV: ${error.localizedMessage}",
                    Toast.LENGTH_LONG
                ).show()
                // Clearing isLoading, re-enabling the IPTV row and dismissing the dialog together
                // bring the profile screen back to its idle state. This branch touches views, so
                // it must be posted to the main thread.
                activity.isLoading = false
                (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                activity.dismissDialog()
            }

            1 -> {
                val mensagemErro = primary as String
                val activity = secondary as ProfileActivity
                Toast.makeText(
                    activity,
                    "Erro ao gerar IPTV: $mensagemErro",
                    Toast.LENGTH_LONG
                ).show()
                activity.isLoading = false
                (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                activity.dismissDialog()
            }

            2 -> {
                val activity = primary as ProfilePhotoBackfillActivity
                val req = secondary as Request

                try {
                    // execute() blocks until the response arrives, so this branch has to run on a
                    // worker thread, and its results reach the UI only through runOnUiThread.
                    val response = activity.httpClient.newCall(req).execute()
                    // The body is read before the status check, so both the error path and the
                    // success path see the same text. A failed read becomes null instead of
                    // aborting the branch.
                    val body = try { response.body?.string() } catch (e: Exception) { null }

                    try {
                        if (!response.isSuccessful) {
                            // The return still passes through the finally block below, so the
                            // response is closed even on this early exit.
                            activity.runOnUiThread(BackfillLogTask(activity, response, body))
                            return
                        }

                        // A null, empty or malformed body parses to an empty object. In that case
                        // processed becomes 0, results becomes null, and nextStartAfter becomes
                        // null.
                        val json = try { JSONObject(body ?: "{}") } catch (e: Throwable) { JSONObject() }
                        val processed = json.optInt("processed", 0)
                        val next = json.optString("nextStartAfter")
                        // optString returns an empty string for a missing key, so both a missing
                        // cursor and a blank cursor end up as null. For example, a body of
                        // {"processed":5} gives processed 5 and nextStartAfter null.
                        val nextStartAfter = if (next.isNullOrBlank()) null else next

                        activity.runOnUiThread(
                            BackfillResultTask(
                                activity,
                                processed,
                                json.optJSONArray("results"),
                                nextStartAfter,
                                3
                            )
                        )
                    } finally {
                        response.close()
                    }
                } catch (e: Exception) {
                    // Any exception, including a failed execute(), goes to task 4 on the UI
                    // thread, which logs it and re-enables the controls.
                    activity.runOnUiThread(BackgroundTask2(4, activity, e))
                }
            }

            3 -> {
                val uids = primary as ArrayList<String>
                val activity = secondary as ProfilePhotoBackfillActivity
                // Os contadores são lidos pela tarefa final na thread de UI
                val ok = Ref.IntRef()
                val miss = Ref.IntRef()

                for (uid in uids) {
                    // Each uid maps to one fixed CDN path, so a uid of "abc" is checked at
                    // .../profile_pics/abc.jpg.
                    val photoUrl = "https://cdn.example/file/media/content/profile_pics/$uid.jpg"
                    // A HEAD request checks whether the photo exists without downloading it.
                    val req = Request.Builder()
                        .url(photoUrl)
                        .head()
                        .build()

                    try {
                        // Requests go out one after another on this thread, so N uids mean N
                        // blocking calls. An empty list skips the loop and posts only the final
                        // summary.
                        val res = activity.httpClient.newCall(req).execute()
                        try {
                            if (res.isSuccessful) {
                                // Each uid adds exactly one to ok or to miss. With three uids
                                // where two photos exist and one returns 404, the summary receives
                                // ok 2 and miss 1.
                                ok.element++
                                activity.runOnUiThread(MergedRunnable(activity, 20, uid, photoUrl))
                            } else {
                                miss.element++
                                activity.runOnUiThread(BackfillLogTask(activity, uid, res))
                            }
                        } finally {
                            res.close()
                        }
                    } catch (e: Exception) {
                        // A network exception counts as a miss, just like a non-success status,
                        // but it is reported to kind 21 with the exception and not with a
                        // response.
                        miss.element++
                        activity.runOnUiThread(MergedRunnable(activity, 21, uid, e))
                    }
                }

                // The summary is posted after every per-uid task, so the main thread runs it last
                // and sees the final counts in the two shared refs.
                activity.runOnUiThread(MergedRunnable(activity, 22, ok, miss))
            }

            4 -> {
                val activity = primary as ProfilePhotoBackfillActivity
                val e = secondary as Exception
                // This is where kind 2 sends any exception. It only logs and unlocks the controls,
                // and leaves the rest of the backfill state unchanged.
                activity.appendLog("[run] Erro: ${e.message}")
                activity.setControlsEnabled(true)
            }

            5 -> {
                val activity = primary as ReferralActivity
                val button = secondary as Button
                // Dismissing the dialog and then dropping the reference lets a later null check on
                // activity.dialog show that no dialog is open. Re-enabling the button allows
                // another attempt.
                activity.dialog?.dismiss()
                activity.dialog = null
                button.isEnabled = true
            }

            6 -> {
                val activity = primary as SeriesActivity
                val filmes = secondary as List<ContentItem>?

                // Ordena a lista recebida (vazia quando nula)
                activity.allItems = (filmes ?: emptyList()).sortedWith(ItemComparator(23))

                // Extrai gêneros com contagem
                val generoCount = mutableMapOf<String, Int>() // display -> total
                activity.allItems.forEach { f ->
                    f.genres?.forEach { g ->
                        val display = SeriesActivity.normalizeGenre(g)
                        generoCount[display] = (generoCount[display] ?: 0) + 1
                    }
                }

                // ===== Chips de Gênero =====
                val totalDoGrupo = activity.allItems.size
                val keysOrdenadas = listOf("Todos") + generoCount.keys.sorted()

                // The chips are rebuilt from scratch on each run, and the checked state is
                // restored from activity.selectedGenre through each chip's tag.
                activity.binding.genreChips.removeAllViews()
                for (key in keysOrdenadas) {
                    val text = if (key == "Todos") "Todos (${totalDoGrupo})" else "${key} (${generoCount[key] ?: 0})"
                    activity.binding.genreChips.addView(Chip(activity).apply {
                        this.text = text
                        tag = key
                        isCheckable = true
                        isChecked = (key == activity.selectedGenre)
                        isClickable = true
                    })
                }
                activity.binding.genreChips.isSingleSelection = true
                if (activity.binding.genreChips.checkedChipId == View.NO_ID && activity.binding.genreChips.childCount > 0) {
                    (activity.binding.genreChips.getChildAt(0) as? Chip)?.isChecked = true
                }
                // The listener is attached only after the chips and their default check are in
                // place. The kind number given to SeriesFilterListener differs for each group: 2
                // for genre, 0 for year and 1 for sort.
                activity.binding.genreChips.setOnCheckedStateChangeListener(SeriesFilterListener(activity, 2))

                // ===== Chips de Ano =====
                val anosPresentes = activity.allItems.mapNotNull { f: ContentItem -> SeriesActivity.parseYear(f.Ano) }

                // When no item has a year that parses, only the views are cleared. No listener is
                // set and no default is checked for the year group.
                if (anosPresentes.isEmpty()) {
                    activity.binding.yearChips.removeAllViews()
                } else {
                    val anoAtual = Calendar.getInstance().get(Calendar.YEAR)
                    val anoMin = anosPresentes.minOrNull() ?: anoAtual
                    val anoMax = anosPresentes.maxOrNull() ?: anoAtual

                    val anoChipTags = mutableListOf("Todos")

                    // recentes (até 3)
                    var contador = 0
                    // Counting starts at the newest year that is not later than the current year.
                    // Future years therefore never get a single-year chip, though they still set
                    // anoMax.
                    var a = if (anoMax > anoAtual) anoAtual else anoMax
                    // This picks up to three of the newest present years. For example, with years
                    // 2024, 2021, 2015 and 2003, and a current year of 2025, the chips are 2024,
                    // 2021 and 2015, and the loop stops with a at 2014.
                    while (a >= anoMin && contador < 3) {
                        if (a in anosPresentes) {
                            anoChipTags.add(a.toString())
                            contador++
                        }
                        a--
                    }
                    // garante referência ao início do bloco
                    if (a < anoMin) a = anoMin

                    // faixas de até dez anos
                    var fim = a
                    // From a downward, ranges of up to ten years are added, but only if one of
                    // them holds a present year. Continuing the example, 2014 to 2005 is empty and
                    // skipped, while 2004 to 2003 contains 2003 and becomes "2004 a 2003".
                    while (fim >= anoMin) {
                        val ini = (fim - 9).coerceAtLeast(anoMin)
                        if (fim >= ini && anosPresentes.any { y -> y in ini..fim }) {
                            anoChipTags.add("$fim a $ini")
                        }
                        fim = ini - 1
                    }

                    activity.binding.yearChips.removeAllViews()
                    anoChipTags.forEach { tag ->
                        activity.binding.yearChips.addView(Chip(activity).apply {
                            text = tag
                            val valueTag = when {
                                tag == "Todos" -> "Todos"
                                tag.contains(" a ") -> {
                                    val parts = tag.split(" a ")
                                    if (parts.size == 2) "range:${parts[0]}-${parts[1]}" else tag
                                }
                                else -> "year:$tag"
                            }
                            this.tag = valueTag
                            isCheckable = true
                            isChecked = (getTag() == activity.selectedYear)
                            isClickable = true
                        })
                    }
                    activity.binding.yearChips.isSingleSelection = true
                    activity.binding.yearChips.setOnCheckedStateChangeListener(SeriesFilterListener(activity, 0))
                }

                // ===== Chips de Ordenação =====
                val sortOptions = listOf(
                    "Adição (↓)" to "ADDED_DESC",
                    "Adição (↑)" to "ADDED_ASC",
                    "Ano (↓)"    to "YEAR_DESC",
                    "Ano (↑)"    to "YEAR_ASC"
                )
                activity.binding.sortChips.removeAllViews()
                for ((label, value) in sortOptions) {
                    val chip = Chip(activity).apply {
                        text = label
                        tag = value
                        isCheckable = true
                        // Here, tag is the chip's own tag, which apply has just set to the option
                        // value. The chip whose value equals activity.selectedSort starts checked.
                        isChecked = (tag == activity.selectedSort)
                        isClickable = true
                    }
                    activity.binding.sortChips.addView(chip)
                }

                // Seleção única e valor padrão
                activity.binding.sortChips.isSingleSelection = true
                // If no saved sort option matches, the first option, ADDED_DESC, is checked by
                // default.
                if (activity.binding.sortChips.checkedChipId == View.NO_ID && activity.binding.sortChips.childCount > 0) {
                    (activity.binding.sortChips.getChildAt(0) as? Chip)?.isChecked = true
                }

                activity.binding.sortChips.setOnCheckedStateChangeListener(
                    SeriesFilterListener(activity, 1)
                )

                // Filtering runs once after all three groups are rebuilt, so the list reflects the
                // restored genre, year and sort together.
                activity.applyFilters(true)

                // This stops the pull-to-refresh spinner that was started by the reload that led
                // to this run.
                if (activity.binding.swipeRefresh.isRefreshing) {
                    activity.binding.swipeRefresh.isRefreshing = false
                }

            }

            7 -> {
                val usuario = primary as AdminUser
                val activity = secondary as UserAdminActivity
                try {
                    val url = java.net.URL("https://functions.example/getReferralStatus")
                    val connection = (url.openConnection() as HttpURLConnection).apply {
                        requestMethod = "POST"
                        doOutput = true
                        // The request sends only the user's uid as a UTF-8 JSON body. Connect and
                        // read timeouts are set in milliseconds.
                        setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                        connectTimeout = 15000
                        readTimeout = 20000
                    }

                    val requestJson = JSONObject()
                        .put("uid", usuario.uid)

                    val responseCode = try {
                        connection.outputStream.use { os ->
                            os.write(requestJson.toString().toByteArray(Charsets.UTF_8))
                        }
                        // Reading responseCode sends the request and waits for the status line.
                        // Any failure up to this point closes the connection, and the outer catch
                        // then posts ReferralErrorTask.
                        connection.responseCode
                    } catch (e: Exception) {
                        connection.disconnect()
                        throw e
                    }

                    // Falha na leitura do corpo resulta em resposta vazia
                    val resposta = try {
                        // Statuses outside 200 to 299 are read from errorStream, so the server's
                        // error text still reaches ReferralStatusTask along with the code.
                        val stream = if (responseCode in 200..299) connection.inputStream else connection.errorStream
                        BufferedReader(InputStreamReader(stream)).use { it.readText() }
                    } catch (e: Exception) {
                        ""
                    }
                    connection.disconnect()

                    // The status code, the body text and the user are handed to the main thread
                    // together, and the screen decides there how to show them.
                    activity.runOnUiThread(ReferralStatusTask(responseCode, 0, activity, usuario, resposta))
                } catch (e: Exception) {
                    activity.runOnUiThread(ReferralErrorTask(activity, 0))
                }
            }

            // Kinds 8 to 24 were library lambdas merged into this class (Firebase App Check,
            // Crashlytics user metadata, the Firestore client, media3's network-type observer,
            // wake-lock manager and surface holder) and two repository hand-offs. The served
            // libraries run their own copies, and no caller here builds these kinds.

            25 -> {
                val apiUrl   = primary   as String
                @Suppress("UNCHECKED_CAST")
                val callback = secondary as (String?, String?, String?, String?, Double?, String?) -> Unit
                try {
                    // This blocks on the cached fetch, and the callback then runs on this same
                    // thread, not on the main thread. A null fetch or any parsing error calls the
                    // callback with all six values set to null.
                    val json = TmdbApi.fetchCached(86400000L, apiUrl)
                    if (json != null) {
                        val j      = JSONObject(json)
                        val poster = j.optString("poster_path", null)
                            .takeIf { it != null }
                        val back   = j.optString("backdrop_path", null)
                            .takeIf { it != null }
                        val title  = j.optString("title", null).takeIf { it != null }

                        val overview  = j.optString("overview", null).takeIf { it != null }
                        // -1.0 marks a missing or non-numeric vote_average, and the check turns it
                        // into null. A real score of 0 is still passed through.
                        val voteAvg   = j.optDouble("vote_average", -1.0).takeIf { it >= 0 }
                        // Only the year is kept. "2019-05-30" becomes "2019", while a date shorter
                        // than four characters, or a missing date, becomes null.
                        val relDate = j.optString("release_date", null)
                            ?.takeIf { it.length >= 4 }
                            ?.let { it.substring(0, 4) }

                        callback.invoke(poster, back, title, overview, voteAvg, relDate)
                    } else {
                        callback.invoke(null, null, null, null, null, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(null, null, null, null, null, null)
                }
            }

            26 -> {
                val apiUrl = primary as String
                @Suppress("UNCHECKED_CAST")
                val callback = secondary as (List<SeasonInfo>, String?, String?, String?, Double?) -> Unit
                val emptySeasons = emptyList<SeasonInfo>()
                try {
                    val json = TmdbApi.fetchCached(86400000L, apiUrl)
                    if (json != null) {
                        val j = org.json.JSONObject(json)
                        val arr = j.optJSONArray("seasons") ?: org.json.JSONArray()
                        // Every season is kept here, including number 0, and a missing
                        // season_number also reads as 0. Names fall back to optString's empty
                        // string.
                        val seasonInfos = (0 until arr.length()).map {
                            val obj = arr.getJSONObject(it)
                            SeasonInfo(obj.optInt("season_number"), obj.optString("name"))
                        }
                        val name = j.optString("name", null)
                        val overview = j.optString("overview", null)
                            .takeIf { it != null }
                        // extrai o ano de first_air_date
                        val premRaw = j.optString("first_air_date", null)
                            .takeIf { it != null && it.length >= 4 }
                        // The year comes from the first four characters, so "2008-01-20" gives
                        // "2008". A missing or too-short date gives null.
                        val yearTv = premRaw?.substring(0, 4)
                        val voteAvg   = j.optDouble("vote_average", -1.0).takeIf { it >= 0 }
                        callback.invoke(seasonInfos, name, overview, yearTv, voteAvg)
                    } else {
                        callback.invoke(emptySeasons, null, null, null, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(emptySeasons, null, null, null, null)
                }
            }

            27 -> {
                val apiUrl = primary as String
                @Suppress("UNCHECKED_CAST")
                val callback = secondary as (List<SeasonInfo>, String?) -> Unit
                val emptySeasons = emptyList<SeasonInfo>()
                try {
                    val json = TmdbApi.fetchCached(86400000L, apiUrl)
                    if (json != null) {
                        val j = org.json.JSONObject(json)
                        val overview = j.optString("overview", null)
                        val tempsArr = j.optJSONArray("seasons") ?: org.json.JSONArray()
                        val temporadas = mutableListOf<SeasonInfo>()
                        for (i in 0 until tempsArr.length()) {
                            val tObj = tempsArr.getJSONObject(i)
                            val numero = tObj.optInt("season_number", 0)
                            // The fallback name applies only when "name" is absent. A season
                            // numbered 3 with no name becomes "Temporada 3".
                            val nome = tObj.optString("name", "Temporada $numero")
                            // Season 0 and missing numbers are dropped. Unlike kind 26, this list
                            // holds only numbered seasons.
                            if (numero > 0) temporadas.add(SeasonInfo(numero, nome))
                        }
                        callback.invoke(temporadas, overview)
                    } else {
                        callback.invoke(emptySeasons, null)
                    }
                } catch (e: Exception) {
                    callback.invoke(emptySeasons, null)
                }
            }

            28 -> {
                val apiUrl = primary as String
                val callback = secondary as SeriesCallback

                // Kind 28 and the else branch parse the cast the same way. The only difference is
                // the callback type they cast to.
                val emptyCast = emptyList<Pair<String, String?>>()
                try {
                    val json = TmdbApi.fetchCached(86400000L, apiUrl)
                    if (json != null) {
                        val j = JSONObject(json)
                        val castArr = j.optJSONArray("cast") ?: org.json.JSONArray()
                        val list = mutableListOf<Pair<String, String?>>()
                        for (i in 0 until castArr.length()) {
                            val o = castArr.getJSONObject(i)
                            // Each pair is a name and a photo URL. A profile_path of "/abc.jpg"
                            // becomes the w185 image URL ending in /abc.jpg, and a null or missing
                            // path stays null.
                            list += Pair(
                                o.optString("name"),
                                o.optString("profile_path", null)?.takeUnless { o.isNull("profile_path") }?.let { "https://image.tmdb.org/t/p/w185$it" }
                            )
                        }
                        callback.invoke(list)
                    } else {
                        callback.invoke(emptyCast)
                    }
                } catch (e: Exception) {
                    callback.invoke(emptyCast)
                }
            }

            else -> {
                val apiUrl = primary as String
                val callback = secondary as CallbackDispatcher

                val emptyCast = emptyList<Pair<String, String?>>()
                try {
                    // Every taskId not matched above runs this branch, so primary must be a URL
                    // string and secondary a CallbackDispatcher. The callback runs on the calling
                    // thread.
                    val json = TmdbApi.fetchCached(86400000L, apiUrl)
                    if (json != null) {
                        val j = JSONObject(json)
                        val castArr = j.optJSONArray("cast") ?: org.json.JSONArray()
                        val list = mutableListOf<Pair<String, String?>>()
                        for (i in 0 until castArr.length()) {
                            val o = castArr.getJSONObject(i)
                            list += Pair(
                                o.optString("name"),
                                o.optString("profile_path", null)?.takeUnless { o.isNull("profile_path") }?.let { "https://image.tmdb.org/t/p/w185$it" }
                            )
                        }
                        // Failures and null fetches both produce an empty list, so the callback
                        // cannot tell "no cast" apart from "request failed".
                        callback.invoke(list)
                    } else {
                        callback.invoke(emptyCast)
                    }
                } catch (e: Exception) {
                    callback.invoke(emptyCast)
                }
            }
        }
    }
}
