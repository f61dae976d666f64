/*
 * Runs one video download as a WorkManager coroutine worker by handing itself to
 * DownloadWorkerCoroutine on the IO dispatcher. The worker supplies an OkHttp client, a foreground
 * notification, file names and display titles. Its updateProgress writes progress to
 * DownloadsRepository, broadcasts it within the app and rewrites the notification. All
 * notifications share one channel and one id, so each update replaces the previous one. On API
 * 26+, ensureChannel has to run before notifying.
 */
package com.jalritra.plus.downloads

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters

import app.download.DownloadWorkerCoroutine
import app.download.DownloadsRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

class VideoDownloadWorker(
    appContext: Context,
    params: WorkerParameters
) : CoroutineWorker(appContext, params) {

    /**
     * Created on first access and reused for the worker's lifetime.
     */
    val client: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Used as the title of progress notifications; it stays "Baixando" until assigned.
     */
    var currentDisplayTitle: String = "Baixando"

    /**
     * Uses 1024-based units and the default locale. For example, 1,572,864 gives 1.5 MB, 1,536
     * gives 2 KB, and 1,023 stays 1023 B.
     */
    private fun formatBytes(bytes: Long): String {
        val kb = 1024.0
        val mb = kb * 1024
        val gb = mb * 1024
        return when {
            bytes >= gb -> String.format("%.2f GB", bytes / gb)
            bytes >= mb -> String.format("%.1f MB", bytes / mb)
            bytes >= kb -> String.format("%.0f KB", bytes / kb)
            else -> "$bytes B"
        }
    }

    /**
     * The action matches the filter the series detail screen registers, and setPackage limits
     * delivery to this app; a send failure is only logged.
     */
    fun sendProgressBroadcast(id: String, status: String, progress: Int, downloaded: Long, total: Long) {
        val intent = Intent("com.lds.cineeplay.DOWNLOAD_PROGRESS")
        intent.putExtra("id", id)
        intent.putExtra("status", status)
        intent.putExtra("progress", progress)
        intent.putExtra("downloaded", downloaded)
        intent.putExtra("total", total)
        intent.setPackage(applicationContext.packageName)
        try {
            Log.d("DownloadsDebug", "worker broadcast: id=$id status=$status progress=$progress bytes=$downloaded/$total")
            applicationContext.sendBroadcast(intent)
        } catch (t: Throwable) {
            Log.e("DownloadsDebug", "worker broadcast failed: ${t.message}")
        }
    }

    fun ensureChannel() {
        // Channels exist only from API 26; creating an existing channel again doesn't change its
        // importance, so repeated calls do no harm.
        if (Build.VERSION.SDK_INT >= 26) {
            val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val ch = NotificationChannel(
                CHANNEL_ID,
                "Downloads",
                NotificationManager.IMPORTANCE_LOW
            )
            nm.createNotificationChannel(ch)
        }
    }

    /**
     * Starts with an indeterminate bar under the same id that updateProgress later reuses.
     */
    fun createForegroundInfo(title: String): ForegroundInfo {
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText("Iniciando...")
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setProgress(100, 0, true)
            .setContentIntent(buildDownloadsPendingIntent())
            .build()
        // From Q onward a foreground service type is given (data sync here); older versions pass
        // 0.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC else 0
        return ForegroundInfo(NOTIFICATION_ID, notification, type)
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) { DownloadWorkerCoroutine(this@VideoDownloadWorker).run() }

    /**
     * Persists, then broadcasts, then replaces the notification. Example: 42% with 52,428,800 of
     * 104,857,600 bytes gives "42% • 50.0 MB / 100.0 MB"; with a total of 0 the size part is
     * dropped and the bar becomes indeterminate.
     */
    fun updateProgress(id: String, progress: Int, downloaded: Long, total: Long) {
        // persist progress
        DownloadsRepository.updateProgress2(
            applicationContext,
            id,
            "running",
            progress,
            downloaded,
            total
        )
        sendProgressBroadcast(id, "running", progress, downloaded, total)

        val secondLine = "$progress% • ${formatBytes(downloaded)}" + if (total > 0) " / ${formatBytes(total)}" else ""
        val subtitle = "$currentDisplayTitle • $secondLine"
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(currentDisplayTitle)
            .setContentText(subtitle)
            .setOngoing(true)
            // Determinate when size known, else indeterminate progress
            .setProgress(100, progress.coerceIn(0, 100), total <= 0)
            .setContentIntent(buildDownloadsPendingIntent())
            .build()
        val nm = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
    }

    private fun buildDownloadsPendingIntent(): PendingIntent {
        val intent = Intent(applicationContext, DownloadsActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with UPDATE_CURRENT reuses one PendingIntent, and from API 31 a
        // mutability flag such as IMMUTABLE must be given.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(applicationContext, 0, intent, flags)
    }

    /**
     * Example: an episode with season 2, episode 7 and title "Dark" gives "S02E07 • Dark"; a
     * non-episode with no title falls back to "Filme".
     */
    fun buildDisplayTitle(type: String, title: String?, season: Int?, episode: Int?): String {
        return if (type == "episode") {
            val s = (season ?: 0).toString().padStart(2, '0')
            val e = (episode ?: 0).toString().padStart(2, '0')
            "S${s}E${e} • ${title ?: "Episódio"}"
        } else {
            title ?: "Filme"
        }
    }

    fun buildFileName(
        type: String,
        tmdbId: Int?,
        season: Int?,
        episode: Int?,
        title: String?,
        posterPath: String?
    ): String {
        // Each run of characters other than ASCII letters, digits, dot, underscore and hyphen
        // becomes one underscore. For example, "Série: Um" becomes "S_rie_Um", and season 1,
        // episode 3 then gives "S_rie_Um.S01.E03.mp4".
        val base = (title ?: type).replace(Regex("[^a-zA-Z0-9._-]+"), "_")
        return if (type == "episode") {
            val s = (season ?: 0).toString().padStart(2, '0')
            val e = (episode ?: 0).toString().padStart(2, '0')
            "$base.S${s}.E${e}.mp4"
        } else {
            "$base.mp4"
        }
    }

    companion object {
        const val KEY_URL = "url"
        const val KEY_TMDB = "tmdbId"
        const val KEY_SEASON = "season"
        const val KEY_EPISODE = "episode"
        const val KEY_TITLE = "title"
        const val KEY_POSTER = "posterPath"
        const val KEY_TYPE = "type"
        const val KEY_ID = "id"

        /**
         * Shared by ensureChannel and both notification builders; the fixed id makes each progress
         * update replace the foreground notification.
         */
        private const val CHANNEL_ID = "downloads"
        private const val NOTIFICATION_ID = 2001
    }
}
