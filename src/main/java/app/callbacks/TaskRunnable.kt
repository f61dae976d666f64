/*
 * Runs one of several deferred actions from a single Runnable that holds an integer and four
 * untyped values. Mode 0 applies a season's available episodes to a series details screen, mode 1
 * draws APK download progress, and mode 2 makes a blocking search POST and posts the results back
 * to the UI thread. Modes 3 and above throw UnsupportedOperationException. Each public constructor
 * sets the mode and the order in which its arguments fill first to fourth, and run() casts them
 * back in that same order, so the two must be changed together. Mode 2 does network I/O on the
 * calling thread, while modes 0 and 1 change views and must run on the main thread.
 */
package app.callbacks

import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.model.ContentItem
import app.feed.EpisodeAdapter
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

// The mode picks which of the deferred actions run() performs.
class TaskRunnable private constructor(
    val mode: Int,
    val page: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : Runnable {

    /**
     * Mode 1 stores the percentage in page, and the bar, text, install button and ready flag in
     * first to fourth.
     */
    constructor(
        progress: ProgressBar,
        progressText: TextView,
        percent: Int,
        btnInstall: MaterialButton,
        apkReady: Ref.BooleanRef
    ) : this(1, percent, progress, progressText, btnInstall, apkReady)

    /**
     * Mode 2 stores the JSON payload in first, the activity in second, the target URL in third and
     * the callback in fourth. source goes into page and is used only in the log line.
     */
    constructor(
        urlTarget: String,
        jsonPayload: String,
        activity: SearchActivity,
        callback: (Any?, Any?) -> Any?,
        source: Int
    ) : this(2, source, jsonPayload, activity, urlTarget, callback)

    /**
     * Mode 3. All five values are handed unchanged to Firestore's LocalStore step. That step lives
     * inside the Firestore SDK, which this build replaces with an in-memory stand-in, so the
     * values are typed loosely here and nothing in the app creates this mode.
     */
    constructor(
        consumer: Any,
        namedQuery: Any,
        targetData: Any,
        documentId: Int,
        changedDocs: Any
    ) : this(3, documentId, consumer, namedQuery, targetData, changedDocs)

    /**
     * In run() the Int is the season number, the Set is that season's available episodes, the
     * String becomes playChoiceMode and the EpisodeAdapter is passed to updateEpisodes.
     */
    constructor(
        activity: DetalhesSeriesActivity,
        posterUrl: Int,
        backdropUrl: Set<*>,
        tmdbId: String?,
        imdbId: EpisodeAdapter
    ) : this(0, posterUrl, activity, backdropUrl, tmdbId, imdbId)

    /**
     * Mode 4. No branch matches 4, so this mode, like any value above 3, runs the else branch. It
     * forwards a media-source load event inside ExoPlayer (package-private there), so the values
     * are typed loosely and nothing in the app creates this mode.
     */
    constructor(
        controlsManager: Any,
        qualityManager: Pair<*, *>,
        fullscreenManager: Any,
        errorFeedbackManager: Any,
        jsonPayload: Int
    ) : this(4, jsonPayload, controlsManager, qualityManager, fullscreenManager, errorFeedbackManager)

    override fun run() {
        // These locals are only aliases for page and the four slots, and each branch casts them
        // back to the types its constructor stored.
        val i = this.page
        val liveDataIntOrNull = this.fourth
        val categoryScroller = this.third
        val genreText = this.second
        val glideConfig = this.first
        when (this.mode) {
            0 -> {
                val glideConfig = glideConfig as DetalhesSeriesActivity
                val backdropUrls = genreText as Set<Int>
                val durationText = categoryScroller as String?
                val seasonManager = liveDataIntOrNull as EpisodeAdapter
                val seasonNumber = i
                // The set is cached for this season and also made current before updateEpisodes is
                // called with the same season number.
                glideConfig.availabilityBySeason[seasonNumber] = backdropUrls
                glideConfig.availableEpisodes = backdropUrls
                glideConfig.playChoiceMode = durationText
                glideConfig.updateEpisodes(seasonNumber, seasonManager)
            }
            1 -> {
                val glideConfig = glideConfig as ProgressBar
                val genreText = genreText as TextView
                val durationText2 = categoryScroller as MaterialButton
                val triggerSearch = liveDataIntOrNull as Ref.BooleanRef
                val sectionCount = i
                glideConfig.visibility = View.VISIBLE
                genreText.visibility = View.VISIBLE
                // Any negative value shows an indeterminate bar with "Conectando...", and the
                // button is left as it was.
                if (sectionCount < 0) {
                    glideConfig.isIndeterminate = true
                    genreText.text = "Conectando..."
                } else {
                    var unit: Unit? = null
                    // From 0 to 99 the bar shows the value, the button is disabled and the method
                    // returns. Any value of 100 or more falls through to the completed state. For
                    // example, 42 gives a bar at 42, "42%" and a disabled "Baixando..." button,
                    // while 100 or 130 set the bar to 100 and enable "Instalar".
                    if (sectionCount in 0..<100) {
                        glideConfig.isIndeterminate = false
                        glideConfig.progress = sectionCount
                        genreText.text = sectionCount.toString() + "%"
                        durationText2.isEnabled = false
                        durationText2.text = "Baixando..."
                        unit = Unit
                    }
                    if (unit != null) {
                        return
                    }
                    glideConfig.isIndeterminate = false
                    glideConfig.progress = 100
                    genreText.text = "Download concluído. Confirme a instalação na próxima tela."
                    durationText2.isEnabled = true
                    durationText2.text = "Instalar"
                    // The flag is a shared Ref, so the runnable's creator sees this true once the
                    // download counts as finished.
                    triggerSearch.element = true
                }
            }
            2 -> {
                val dataMapper = categoryScroller as String
                val urlBuilder = glideConfig as String
                val glideConfig2 = genreText as SearchActivity
                val callback = liveDataIntOrNull as (Any?, Any?) -> Any?
                try {
                    // The request posts the payload as UTF-8 JSON to the target URL and also sets
                    // the Content-Type header explicitly.
                    val builder = Request.Builder()
                    builder.url(dataMapper)
                    val mediaType = "application/json; charset=utf-8".toMediaType()
                    builder.post(urlBuilder.toRequestBody(mediaType))
                    builder.addHeader("Content-Type", "application/json")
                    val request = builder.build()
                    // execute() blocks until the response arrives, and use closes the response
                    // afterwards even if parsing throws.
                    val response = (glideConfig2.httpClient.value as OkHttpClient).newCall(request).execute()
                    response.use {
                        if (!response.isSuccessful) {
                            // ResponseRunnable with code 1 is queued first, so it runs on the UI
                            // thread before the callback below.
                            glideConfig2.runOnUiThread(ResponseRunnable(glideConfig2, response, 1))
                            // This callback is posted through runOnUiThread, like the success
                            // path, with an empty list and a total of 0.
                            glideConfig2.runOnUiThread(ResultHandler(callback, ArrayList<ContentItem>(), 0, 1))
                        } else {
                            val responseBody: ResponseBody? = response.body
                            // A missing body is parsed as "", which Gson turns into JsonNull, so
                            // asJsonObject throws and the catch below handles it, as it does for
                            // any JSON that is not an object.
                            val asJsonObject = JsonParser.parseString(responseBody?.string() ?: "").asJsonObject
                            // total defaults to 0 and items to an empty array. For example,
                            // {"total":57,"items":[a,b]} gives a list of 2 items and a total of
                            // 57.
                            var totalPages = 0
                            if (asJsonObject.has("total")) {
                                totalPages = asJsonObject.get("total").asInt
                            }
                            val assign = if (asJsonObject.has("items")) asJsonObject.getAsJsonArray(
                                "items") else JsonArray()
                            val contentItemList = ArrayList<ContentItem>()
                            val gson = Gson()
                            val type = object : TypeToken<ContentItem>() {
                            }.type
                            // Every element must be an object, so one malformed item makes the
                            // whole page fail through the catch.
                            for (element in assign) {
                                contentItemList.add(
                                    gson.fromJson<ContentItem>(element.asJsonObject, type)!!
                                )
                            }
                            Log.d(
                                "SearchActivityLog",
                                "callSearch(): response page=$i items=${contentItemList.size} total=${totalPages}"
                            )
                            val callback2 = ResultHandler(callback, contentItemList, totalPages, 1)
                            glideConfig2.runOnUiThread(callback2)
                        }
                    }
                } catch (e: Exception) {
                    // Any exception from the request, the parsing or the casts above is posted as
                    // FailureRunnable with code 1, and the callback is not called on this path.
                    val task = FailureRunnable(glideConfig2, e, 1)
                    glideConfig2.runOnUiThread(task)
                }
            }
            3 -> {
                // Firestore's local store is not part of the in-memory Firestore stand-in.
                throw UnsupportedOperationException("Firestore LocalStore step: not in the Firestore stand-in")
            }
            else -> {
                // ExoPlayer forwards this load event to its analytics listener itself; the classes
                // involved are package-private inside media3.
                throw UnsupportedOperationException("ExoPlayer media-source event forwarding: internal to media3")
            }
        }
    }
}
