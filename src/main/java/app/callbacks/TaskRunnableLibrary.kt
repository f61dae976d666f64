package app.callbacks

import android.util.Log
import android.util.Pair
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.firebase.database.collection.ImmutableSortedSet
import com.google.firebase.firestore.bundle.NamedQuery
import com.google.firebase.firestore.local.LocalStore
import com.google.firebase.firestore.local.TargetData
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.model.ContentItem
import h2.t0_2
import app.feed.EpisodeAdapter
import app.player.g_2
import kotlin.jvm.internal.r_2
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.ResponseBody
import qc.p_2
import t2.a0_2
import t2.e0_2
import t2.v_2

// The mode picks which of the deferred actions run() performs.
class TaskRunnableLibrary private constructor(
    val mode: Int,
    val page: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?
) : Runnable {

    /**
     * Mode 1. The percent lands in the int slot and drives the progress display. A negative value
     * means the download is still connecting, 0 to 99 means in progress, and 100 or more means
     * finished.
     */
    constructor(
        progress: ProgressBar,
        progressText: TextView,
        percent: Int,
        btnInstall: MaterialButton,
        apkReady: r_2
    ) : this(1, percent, progress, progressText, btnInstall, apkReady)

    /**
     * Mode 2. The slots are not in parameter order: jsonPayload goes into first and is sent as the
     * POST body, urlTarget goes into third and is the request URL, and source is only logged as
     * the page.
     */
    constructor(
        urlTarget: String,
        jsonPayload: String,
        activity: SearchActivity,
        callback: p_2,
        source: Int
    ) : this(2, source, jsonPayload, activity, urlTarget, callback)

    /**
     * Mode 3. All five values are handed unchanged to LocalStore.i.
     */
    constructor(
        consumer: LocalStore,
        namedQuery: NamedQuery,
        targetData: TargetData,
        documentId: Int,
        changedDocs: ImmutableSortedSet<*>
    ) : this(3, documentId, consumer, namedQuery, targetData, changedDocs)

    /**
     * Mode 0. posterUrl is used as the season number, backdropUrl as that season's availability
     * set, and tmdbId as the play choice mode.
     */
    constructor(
        activity: DetalhesSeriesActivity,
        posterUrl: Int,
        backdropUrl: Set<*>,
        tmdbId: String,
        imdbId: EpisodeAdapter
    ) : this(0, posterUrl, activity, backdropUrl, tmdbId, imdbId)

    /**
     * Mode 4. No branch matches 4, so this mode, like any value above 3, runs the else branch.
     */
    constructor(
        controlsManager: t0_2,
        qualityManager: Pair<*, *>,
        fullscreenManager: v_2,
        errorFeedbackManager: a0_2,
        jsonPayload: Int
    ) : this(4, jsonPayload, controlsManager, qualityManager, fullscreenManager, errorFeedbackManager)

    override fun run() {
        val i = this.page
        val liveDataIntOrNull = this.fourth
        val categoryScroller = this.third
        val genreText = this.second
        val glideConfig = this.first
        when (this.mode) {
            3 -> {
                // Each slot is cast to its expected type, so a mismatched constructor argument
                // surfaces here as a ClassCastException.
                LocalStore.i(
                    glideConfig as LocalStore,
                    genreText as NamedQuery,
                    categoryScroller as TargetData,
                    i,
                    liveDataIntOrNull as ImmutableSortedSet<*>
                )
            }
            else -> {
                val glideConfig3 = glideConfig as t0_2
                val urlBuilder2 = genreText as Pair<*, *>
                val callbackDispatcher3 = categoryScroller as v_2
                val infoProvider3 = liveDataIntOrNull as a0_2
                val callbackDispatcher4 = i
                (glideConfig3.b.i as g_2).a(
                    urlBuilder2.first as Int,
                    urlBuilder2.second as e0_2,
                    callbackDispatcher3,
                    infoProvider3,
                    callbackDispatcher4
                )
            }
        }
    }
}
