package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import app.feed.EpisodeAdapter
import app.util.AppHelpers
import com.google.android.material.chip.ChipGroup
import com.google.firebase.firestore.local.SQLiteDocumentOverlayCache
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvEpisode
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import com.jalritra.plus.tv.TvTransactionTask
import db.ReportsBinding
import guard.ExecutorHolder
import guard.RetryException
import org.json.JSONArray
import org.json.JSONObject
import persistence.DatabaseHolder
import persistence.EventStore
import scheduling.OneTimeWorkBuilder
import sqlite.OpenHelperFactory
import transport.EventContext
import ui.BaseActivity

/**
 * Runnable whose meaning depends on mode. The first two constructors fix modes 0 and 6; the others
 * take mode explicitly. count is read as a season number, HTTP status, processed count or job
 * code, depending on mode.
 */
class SwitchRunnableLibrary : Runnable {
    val mode: Int
    val target: Any?
    val count: Int
    val items: Any?
    val extra: Any?

    constructor(target: DetalhesSeriesActivity, items: List<*>, extra: String?, count: Int) {
        mode = 0
        this.target = target
        this.items = items
        this.extra = extra
        this.count = count
    }

    constructor(target: TvSeriesDetailsActivity, count: Int, extra: EpisodesTvAdapter, items: List<TvEpisode>) {
        mode = 6
        this.items = items
        this.target = target
        this.count = count
        this.extra = extra
    }

    constructor(target: BaseActivity, count: Int, items: Any?, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.count = count
        this.items = items
        this.extra = extra
    }

    constructor(target: Any?, items: Any?, count: Int, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.items = items
        this.count = count
        this.extra = extra
    }

    override fun run() {
        val code = count
        when (mode) {
            4 -> SQLiteDocumentOverlayCache.a(target as SQLiteDocumentOverlayCache, items as ByteArray, code, extra as Map<*, *>)
            else -> {
                val reports = target as ReportsBinding
                val jobParams = items as EventContext
                val onComplete = extra as Runnable
                val executor = reports.executor as ExecutorHolder
                // A RetryException from any step reschedules the job with code + 1 instead of
                // propagating.
                try {
                    val db = reports.store as DatabaseHolder
                    (executor as EventStore).runSynchronized(OpenHelperFactory(db, 15))
                    val connectivity = (reports.context as Context).getSystemService("connectivity") as ConnectivityManager
                    val networkInfo = connectivity.activeNetworkInfo
                    val isConnected = networkInfo != null && networkInfo.isConnected
                    // When a network is connected, the job is enqueued and the offline transaction
                    // is skipped.
                    if (isConnected) {
                        reports.enqueue(jobParams, code)
                        return
                    }
                    (executor as EventStore).runSynchronized(TvTransactionTask(reports, jobParams, code))
                } catch (e: RetryException) {
                    (reports.workBuilder as OneTimeWorkBuilder).schedule(jobParams, code + 1, false)
                } finally {
                    // onComplete runs on every exit, including the early return after enqueueing
                    // and the retry path.
                    onComplete.run()
                }
            }
        }
    }
}
