/*
 * Runs an in-app update from a remote APK. downloadAndInstall first checks the
 * install-unknown-apps permission. If a downloaded file already exists and its stored version code
 * and URL match, that file is reused. Otherwise it enqueues a DownloadManager request and
 * registers a DownloadCompleteReceiver plus a DownloadWatcher thread, which share an
 * installStarted flag. The process-wide guards downloadInProgress, activeDownloadId and
 * installLaunching allow only one download and one installer launch at a time; the completion
 * receiver resets the download guards through clearActiveDownload. A finished APK's content URI is
 * stored as pending_apk_uri, so tryResumePendingInstall can start the installer later.
 * showInstallNotification gives the user a tap target for the same URI.
 */
package app.ads2

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.callbacks.DialogClickListener2
import app.callbacks.DownloadWatcher
import app.callbacks.StatusProgressRunnable
import java.util.concurrent.atomic.AtomicBoolean

internal object UpdateInstaller {
    /**
     * A single shared OkHttp client with 10-second connect, read and write timeouts.
     */
    val httpClient = okhttp3.OkHttpClient.Builder()
        .connectTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .readTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .writeTimeout(10, java.util.concurrent.TimeUnit.SECONDS)
        .build()
    @JvmField @Volatile var downloadListener: ((Any?) -> Any?)? = null

    // Guards to avoid duplicate installers and duplicate downloads
    @JvmField val downloadInProgress = AtomicBoolean(false)
    /**
     * -1 means no download is active. It is set on enqueue and set back to -1 by
     * DownloadCompleteReceiver.
     */
    @JvmField @Volatile var activeDownloadId: Long = -1L
    /**
     * tryResumePendingInstall claims this flag with compareAndSet, so only the first caller starts
     * the installer through ACTION_INSTALL_PACKAGE.
     */
    @JvmField val installLaunching = AtomicBoolean(false)
    @JvmField val resumeGuard = AtomicBoolean(false)

    /**
     * Removes only the three keys written at enqueue time. last_apk_versionCode, last_apk_url and
     * pending_apk_uri stay, so a finished APK can still be reused or resumed.
     */
    @JvmStatic fun clearActiveDownload(activity: Activity) {
        activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).edit()
            .remove("active_download_id")
            .remove("active_download_url")
            .remove("active_download_expected_version")
            .apply()
        Log.d("UpdateLogs", "clearActiveDownload")
    }

    /**
     * From API 26 the per-app install permission is queried, and any exception counts as not
     * allowed; older versions always return true.
     */
    @JvmStatic fun canInstallPackages(activity: Activity): Boolean {
        return if (Build.VERSION.SDK_INT >= 26) {
            try {
                activity.packageManager.canRequestPackageInstalls()
            } catch (e: Exception) {
                false
            }
        } else true
    }

    /**
     * Cancels notification 1010, which is the ID showInstallNotification posts, so no stale
     * install prompt stays visible once the pending URI is cleared.
     */
    @JvmStatic fun clearPendingInstall(activity: Activity) {
        try {
            activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                .edit()
                .remove("pending_apk_uri")
                .apply()
            val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.cancel(1010)
            Log.d("UpdateLogs", "clearPendingAndNotification: cleared pending_apk_uri and canceled notif 1010")
        } catch (e: Exception) {
            Log.e("UpdateLogs", "clearPendingAndNotification: error", e)
        }
    }

    /**
     * Opens the unknown-sources settings screen for this package; below API 26 it does nothing.
     */
    fun openInstallSettings(activity: Activity) {
        if (Build.VERSION.SDK_INT >= 26) {
            val intent = android.content.Intent(
                android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.packageName)
            )
            activity.startActivity(intent)
        }
    }

    fun downloadAndInstall(versionCode: Int, activity: Activity, apkUrl: String) {
        Log.d("UpdateLogs", "downloadAndInstall: start url=$apkUrl")
        // Without the permission the user sees a dialog and the method returns without downloading
        // anything. No retry is recorded, so the caller must invoke it again later.
        if (!canInstallPackages(activity)) {
            Log.w("UpdateLogs", "downloadAndInstall: missing unknown sources permission")
            AlertDialog.Builder(activity)
                .setTitle("Permissão necessária")
                .setMessage("Para atualizar por fora da Play Store, permita que o MegaPlay instale apps.")
                .setPositiveButton("Abrir configurações", DialogClickListener2(activity, 2))
                .setNegativeButton("Cancelar", null)
                .show()
            return
        }

        // If the same APK was already downloaded, just install (only when version+url match)
        val existingFile = java.io.File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MegaPlay_update.apk")
        // Reuse needs a file larger than 1,000,000 bytes plus a stored version code and URL that
        // both match. For example, a 900 KB leftover is deleted in the else branch, and a 20 MB
        // file stored for version 41 when 42 is requested is deleted and downloaded again.
        if (existingFile.exists() && existingFile.length() > 1_000_000L) {
            val prefs = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
            val lastVersion = prefs.getInt("last_apk_versionCode", -1)
            val lastUrl = prefs.getString("last_apk_url", null)
            Log.d("UpdateLogs", "existing: found file size=${existingFile.length()} lastVersion=$lastVersion expected=$versionCode lastUrl=$lastUrl expectedUrl=$apkUrl")
            if (lastVersion == versionCode && lastUrl == apkUrl) {
                try {
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", existingFile)
                    Log.d("UpdateLogs", "downloadAndInstall: existing APK found, reusing uri=$uri size=${existingFile.length()}")
                    // Store pending install so it can be resumed later
                    prefs.edit()
                        .putString("pending_apk_uri", uri.toString())
                        .putInt("last_apk_versionCode", versionCode)
                        .putString("last_apk_url", apkUrl)
                        .apply()
                    showInstallNotification(activity, uri)
                    // This path returns before the downloadInProgress check, since no download is
                    // queued and the guard is never claimed.
                    Handler(activity.mainLooper).post(InstallLauncher(this, activity, uri))
                    return
                } catch (e: Exception) {
                    // When getUriForFile throws, the existing file is left where it is and
                    // execution continues to a fresh download that targets the same file name.
                    Log.e("UpdateLogs", "downloadAndInstall: existing APK reuse failed, will download again", e)
                }
            } else {
                Log.w("UpdateLogs", "existing: metadata mismatch (haveVer=$lastVersion wantVer=$versionCode, haveUrl=$lastUrl matches=${lastUrl == apkUrl}). Deleting old APK and downloading new.")
                try { existingFile.delete() } catch (e: Exception) { Log.e("UpdateLogs", "existing: delete old APK failed", e) }
            }
        } else {
            // Delete stale/too-small file to avoid triggering installer with invalid package
            if (existingFile.exists()) {
                Log.d("UpdateLogs", "downloadAndInstall: deleting stale/invalid APK (size=${existingFile.length()})")
                try { existingFile.delete() } catch (e: Exception) { Log.e("UpdateLogs", "downloadAndInstall: delete stale APK failed", e) }
            }
            Log.d("UpdateLogs", "downloadAndInstall: no existing APK to reuse (exists=${existingFile.exists()} size=${existingFile.length()})")
        }

        // Don't start a second download if one is already running
        if (!downloadInProgress.compareAndSet(false, true)) {
            Log.w("UpdateLogs", "downloadAndInstall: download already in progress id=$activeDownloadId")
            Toast.makeText(activity, "Já existe um download em andamento", Toast.LENGTH_SHORT).show()
            return
        }

        val dm = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The destination directory and file name match existingFile and the receiver's file, so
        // every path reads the same APK location.
        val request = DownloadManager.Request(Uri.parse(apkUrl))
            .setTitle("Atualização do MegaPlay")
            .setDescription("Aguarde o download do APK...")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setVisibleInDownloadsUi(true)
            .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true)
            .addRequestHeader(
                "User-Agent",
                "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE}; ${Build.MODEL}) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Mobile Safari/537.36"
            )
            .addRequestHeader("Accept", "*/*")
            .addRequestHeader("Connection", "keep-alive")
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "MegaPlay_update.apk")
        val downloadId = dm.enqueue(request)
        activeDownloadId = downloadId
        Log.d("UpdateLogs", "downloadAndInstall: enqueued id=$downloadId")

        // Persist active download
        val prefs = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        // These keys are stored next to the in-memory activeDownloadId, and clearActiveDownload
        // removes the same three.
        prefs.edit()
            .putLong("active_download_id", downloadId)
            .putString("active_download_url", apkUrl)
            .putInt("active_download_expected_version", versionCode)
            .apply()
        Log.d("UpdateLogs", "persistActiveDownload: id=$downloadId url=$apkUrl expected=$versionCode")

        try { Handler(activity.mainLooper).post(StatusProgressRunnable(5)) } catch (_: Exception) {}

        val appCtx = activity.applicationContext
        // This flag is shared between the receiver, which sets it once the download succeeds, and
        // the DownloadWatcher thread started below with the same ID.
        val installStarted = AtomicBoolean(false)
        val receiver = DownloadCompleteReceiver(downloadId, appCtx, dm, installStarted, activity, versionCode, apkUrl)

        val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        // 4: receiver not exported
        ContextCompat.registerReceiver(appCtx, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        Log.d("UpdateLogs", "downloadAndInstall: receiver registered for ACTION_DOWNLOAD_COMPLETE")

        Toast.makeText(activity, "Baixando atualização...", Toast.LENGTH_SHORT).show()

        Thread(DownloadWatcher(installStarted, downloadId, dm, activity)).start()
    }

    /**
     * Creates the high-importance channel on first use on API 26 and later, then posts
     * notification 1010. Tapping it starts ACTION_INSTALL_PACKAGE for uri with read access
     * granted. With request code 1010 and FLAG_UPDATE_CURRENT, a later call replaces the URI in
     * any earlier pending intent, and FLAG_IMMUTABLE stops the intent from being changed.
     */
    @JvmStatic fun showInstallNotification(activity: Activity, uri: Uri) {
        Log.d("UpdateLogs", "showInstallNotification: creating notification for uri=$uri")
        val channelId = "MegaPlay_updates"
        val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = nm.getNotificationChannel(channelId) ?: run {
                NotificationChannel(
                    channelId,
                    "Atualizações",
                    NotificationManager.IMPORTANCE_HIGH
                ).apply { description = "Notificações de atualização do app" }.also { nm.createNotificationChannel(it); Log.d("UpdateLogs", "showInstallNotification: channel created $channelId") }
            }
        }

        val installIntent = android.content.Intent(android.content.Intent.ACTION_INSTALL_PACKAGE).apply {
            data = uri
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra(android.content.Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
        }
        val pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        val pending = PendingIntent.getActivity(activity, 1010, installIntent, pendingFlags)

        val builder = NotificationCompat.Builder(activity, channelId)
        builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
        builder.setContentTitle("Atualização pronta para instalar")
        builder.setContentText("Toque para instalar o MegaPlay atualizado")
        // high priority
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        // auto-cancel flag
        builder.setAutoCancel(true)
        builder.setContentIntent(pending)

        nm.notify(1010, builder.build())
        Log.d("UpdateLogs", "showInstallNotification: shown notificationId=1010")
    }

    // Resume an install if a previous download completed but the installer was not launched.
    fun tryResumePendingInstall(activity: AppCompatActivity) {
        // Returns at once when no URI is stored. If the install permission is missing, the URI is
        // kept so that a later call can try again.
        val prefs = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val pending = prefs.getString("pending_apk_uri", null) ?: return
        Log.d("UpdateLogs", "tryResumePendingInstall: found pending uri=$pending")

        // Need unknown sources permission to start installer; if missing, keep pending and wait
        if (Build.VERSION.SDK_INT >= 26) {
            val canInstall = try { activity.packageManager.canRequestPackageInstalls() } catch (_: Exception) { false }
            if (!canInstall) {
                // Sem permissão de instalação -> manter pending e não tentar instalar agora
                return
            }
        }

        // Prefer ACTION_INSTALL_PACKAGE, falling back to ACTION_VIEW.
        val uri = android.net.Uri.parse(pending)
        try {
            val installIntent = android.content.Intent(android.content.Intent.ACTION_INSTALL_PACKAGE).apply {
                data = uri
                addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra(android.content.Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            }
            Log.d("UpdateLogs", "tryResumePendingInstall: ACTION_INSTALL_PACKAGE uri=$uri")
            // Only a caller that finds installLaunching false clears the pending state and starts
            // the installer. Later callers just log, then still reach the removal of
            // pending_apk_uri below.
            if (installLaunching.compareAndSet(false, true)) {
                // Limpe o pending antes de iniciar a intenção
                clearPendingInstall(activity)
                activity.startActivity(installIntent)
            } else {
                Log.w("UpdateLogs", "tryResumePendingInstall: installer already launching, skip duplicate start")
            }
        } catch (e: Exception) {
            // If starting ACTION_INSTALL_PACKAGE throws, a view intent with the APK MIME type is
            // tried next. If that also fails, the method returns and pending_apk_uri stays stored.
            try {
                val viewIntent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, "application/vnd.android.package-archive")
                    addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                Log.d("UpdateLogs", "tryResumePendingInstall: ACTION_VIEW uri=$uri")
                activity.startActivity(viewIntent)
            } catch (e2: Exception) {
                Log.e("UpdateLogs", "tryResumePendingInstall: failed to launch installer", e)
                return
            }
        }

        // Reached after either launch path or a skipped duplicate. If clearPendingInstall already
        // removed the key, removing it again has no further effect.
        prefs.edit().remove("pending_apk_uri").apply()
        Log.d("UpdateLogs", "tryResumePendingInstall: cleared pending uri")
    }
}
