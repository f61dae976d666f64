/*
 * Watches a DownloadManager download by polling it, or reports the failure of one of two admin
 * content jobs, all inside one Runnable whose kind picks the branch. Kinds 0 and 1 dismiss a
 * dialog, hide the activity's progress view and show the error with the elapsed time in a toast.
 * Because they touch views, they have to run on the main thread. Kind 2 sleeps between polls and
 * can block its thread for about two minutes, so it hands every UI update to the main looper
 * through Handler posts. A shared AtomicBoolean lets the poller and any other holder of the flag
 * end the watch.
 */
package app.callbacks

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ads2.ProgressRunnable
import com.jalritra.plus.AdminContentsConfigActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The three Any? slots mean different things per kind. For kinds 0 and 1, state, source and extra
 * hold the dialog, activity and exception, and downloadId holds the elapsed milliseconds. For kind
 * 2 they hold the finished flag, the DownloadManager and the activity, and downloadId is the real
 * download id.
 */
class DownloadWatcher private constructor(val kind: Int, val state: Any?, val source: Any?, val downloadId: Long, val extra: Any?) : Runnable {

    constructor(dialog: AlertDialog, activity: AdminContentsConfigActivity, elapsed: Long, error: Exception, kind: Int) : this(kind, dialog, activity, elapsed, error)

    /**
     * This constructor always builds the polling kind 2.
     */
    constructor(finished: AtomicBoolean, downloadId: Long, manager: DownloadManager, activity: Activity) : this(2, finished, manager, downloadId, activity)

    override fun run() {
        when (kind) {
            0 -> {
                val dialog = state as AlertDialog
                val activity = source as AdminContentsConfigActivity
                val error = extra as Exception
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao gerar cat\u00e1logo Xtream (${downloadId}ms): " + error.message, Toast.LENGTH_LONG).show()
            }
            1 -> {
                val dialog = state as AlertDialog
                val activity = source as AdminContentsConfigActivity
                val error = extra as Exception
                dialog.dismiss()
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Erro ao sincronizar (${downloadId}ms): " + error.message, Toast.LENGTH_LONG).show()
            }
            else -> {
                val finished = state as AtomicBoolean
                val manager = source as DownloadManager
                val context: Context = extra as Activity
                // done ends the loop once this watcher has reported success. noProgressReported
                // and lastPercent stop the same status or percent from being posted again.
                var done = false
                var polls = 0
                var noProgressReported = false
                var lastPercent = -1
                try {
                    // Poll the download once a second for at most 120 seconds
                    while (!finished.get() && !done && polls < 120) {
                        Thread.sleep(1000L)
                        polls++
                        val cursor = manager.query(DownloadManager.Query().setFilterById(downloadId)) ?: continue
                        cursor.use {
                            if (cursor.moveToFirst()) {
                                val statusIndex = cursor.getColumnIndex("status")
                                // A missing column gives -1. That matches no status branch below,
                                // and a -1 byte count also skips the progress update.
                                val status = if (statusIndex >= 0) cursor.getInt(statusIndex) else -1
                                // 1 = pending, 4 = paused
                                if (status == 1 || status == 4) {
                                    val reasonIndex = cursor.getColumnIndex("reason")
                                    Log.d("UpdateLogs", "watcher: status=" + status + " reason=" + (if (reasonIndex >= 0) cursor.getInt(reasonIndex) else -1))
                                }
                                val bytesIndex = cursor.getColumnIndex("bytes_so_far")
                                val totalIndex = cursor.getColumnIndex("total_size")
                                val bytes = if (bytesIndex >= 0) cursor.getLong(bytesIndex) else -1L
                                val total = if (totalIndex >= 0) cursor.getLong(totalIndex) else -1L
                                // Posted at most once, for a pending or paused download whose byte
                                // counts are still unknown or zero.
                                if (!noProgressReported && (status == 1 || status == 4) && (bytes <= 0L || total <= 0L)) {
                                    try {
                                        Handler(context.mainLooper).post(StatusProgressRunnable(3))
                                    } catch (ignored: Exception) {
                                    }
                                    noProgressReported = true
                                }
                                if (total > 0L && bytes >= 0L) {
                                    // For example, 512 of 2048 bytes gives 25. coerceIn keeps odd
                                    // counts, such as bytes above total, within 0 to 100.
                                    val percent = (bytes * 100L / total).toInt().coerceIn(0, 100)
                                    if (percent != lastPercent) {
                                        try {
                                            Handler(context.mainLooper).post(ProgressRunnable(percent, 1))
                                        } catch (ignored: Exception) {
                                        }
                                        lastPercent = percent
                                    }
                                }
                                // 8 = successful
                                if (status == 8 && finished.compareAndSet(false, true)) {
                                    Log.d("UpdateLogs", "watcher: detected STATUS_SUCCESSFUL by polling")
                                    try {
                                        Handler(context.mainLooper).post(StatusProgressRunnable(4))
                                    } catch (ignored: Exception) {
                                    }
                                    done = true
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any exception, including an interrupt during sleep, ends polling with only a
                    // log entry. The Handler posts above have their own catches, so a failed post
                    // does not stop the loop.
                    Log.e("UpdateLogs", "watcher: error", e)
                }
            }
        }
    }
}
