/*
 * Handles the DownloadManager completion broadcast for one update download. It ignores other
 * download IDs, unregisters itself, and reads the row's status. On success it stores the APK's
 * content URI, version code and URL in preferences, shows the install notification and schedules
 * the installer launch. It shares the downloadInProgress flag, activeDownloadId and the persisted
 * active-download keys with UpdateInstaller, and resets all of them when it is done. It also sets
 * installStarted, the flag it shares with the watcher thread that downloadAndInstall starts.
 */
package app.ads2

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.util.Log
import androidx.core.content.FileProvider
import java.io.File

internal class DownloadCompleteReceiver(
    private val downloadId: Long,
    private val appCtx: Context,
    private val dm: DownloadManager,
    private val installStarted: java.util.concurrent.atomic.AtomicBoolean,
    private val activity: Activity,
    private val expectedVersionCode: Int,
    private val apkUrl: String
) : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        val action = intent.action
        Log.d("UpdateLogs", "onReceive: received id=$id expected=$downloadId action=$action")
        // The broadcast arrives for every finished download on the device, so any other ID returns
        // before any state changes; a missing extra reads as -1 and is dropped the same way.
        if (id != downloadId) return
        // Prevent duplicate processing
        try {
            // Unregistering before doing any work stops a repeated broadcast for the same ID from
            // running the install path twice; a failure here, such as the receiver already being
            // unregistered, is only logged.
            appCtx.unregisterReceiver(this)
        } catch (e: Exception) {
            Log.w("UpdateLogs", "unregisterReceiver error", e)
        }

        val q = DownloadManager.Query().setFilterById(downloadId)
        dm.query(q)?.use { c ->
            var status = -1
            var successful = false
            // When the row is gone or has no status column, status stays -1 and successful stays
            // false, so the failure branch clears the guards and returns.
            if (c.moveToFirst()) {
                val statusIdx = c.getColumnIndex(DownloadManager.COLUMN_STATUS)
                if (statusIdx >= 0) {
                    status = c.getInt(statusIdx)
                    successful = status == DownloadManager.STATUS_SUCCESSFUL
                }
            }
            Log.d("UpdateLogs", "onReceive: status=$status successful=$successful")

            if (!successful) {
                // Download not successful
                UpdateInstaller.downloadInProgress.set(false)
                UpdateInstaller.activeDownloadId = -1L
                UpdateInstaller.clearActiveDownload(activity)
                return
            }
        }
        installStarted.set(true)

        // This path and file name match the destination set in downloadAndInstall, and the
        // authority must match the app's FileProvider. If getUriForFile throws, uri is null and
        // nothing is saved or launched.
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MegaPlay_update.apk")
        val uri = try {
            FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
        } catch (e: Exception) {
            null
        }
        Log.d("UpdateLogs", "onReceive: apkExists=${file.exists()} uri=$uri path=${file.absolutePath}")

        try {
            if (uri != null && file.exists()) {
                // Persist metadata and pending uri so the install can be resumed later
                activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).edit()
                    .putInt("last_apk_versionCode", expectedVersionCode)
                    .putString("last_apk_url", apkUrl)
                    .putString("pending_apk_uri", uri.toString())
                    .apply()

                UpdateInstaller.showInstallNotification(activity, uri)

                // The launcher runs on the main thread 700 ms after the notification is posted.
                Handler(activity.mainLooper).postDelayed(InstallLauncher(activity, uri), 700)
            }
        } finally {
            // Allow new downloads
            UpdateInstaller.downloadInProgress.set(false)
            // The finally block resets the guards even if saving or notifying throws, so a later
            // downloadAndInstall call can win its compareAndSet.
            UpdateInstaller.activeDownloadId = -1L
            UpdateInstaller.clearActiveDownload(activity)
        }
    }
}
