/*
 * Runs one video download for a VideoDownloadWorker. It reads the id, url and metadata from the
 * input data, promotes the work to a foreground notification and records the item as running. It
 * then streams the HTTP body into a file under the app's external downloads folder, reporting
 * progress through the worker while bytes arrive. On success it stores the final state in
 * DownloadsRepository, broadcasts it and returns the local file URI. On cancellation or error it
 * deletes the partial file, marks the item canceled or failed, and returns a failure result.
 */
package app.download

import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import androidx.work.ListenableWorker.Result
import com.jalritra.plus.downloads.VideoDownloadWorker
import java.io.File
import java.io.FileOutputStream
import okhttp3.Request

class DownloadWorkerCoroutine(private val worker: VideoDownloadWorker) {
    suspend fun run(): Result {
        // A missing id or url ends the work at once as a failure, before any notification,
        // repository record or file is created.
        val id = worker.inputData.getString("id") ?: return Result.failure()
        val url = worker.inputData.getString("url") ?: return Result.failure()
        val title = worker.inputData.getString("title")
        val type = worker.inputData.getString("type") ?: "movie"
        val posterPath = worker.inputData.getString("posterPath")
        // getInt defaults to 0 and takeIf turns zero or negative values into null, so a tmdbId of
        // 0 is stored as absent.
        val tmdbId = worker.inputData.getInt("tmdbId", 0).takeIf { it > 0 }
        val season = worker.inputData.getInt("season", 0).takeIf { it > 0 }
        val episode = worker.inputData.getInt("episode", 0).takeIf { it > 0 }

        worker.ensureChannel()
        worker.currentDisplayTitle = worker.buildDisplayTitle(type, title, season, episode)
        worker.setForeground(worker.createForegroundInfo(worker.currentDisplayTitle))


        val item = DownloadItem(
            id = id,
            type = type,
            title = title,
            posterPath = posterPath,
            tmdbId = tmdbId,
            season = season,
            episode = episode,
            sourceUrl = url,
            status = "running"
        )
        // The item is recorded as running before any byte is fetched, so it exists in the
        // repository even if the request fails straight away.
        DownloadsRepository.upsert2(worker.applicationContext, item)

        val fileName = worker.buildFileName(type, tmdbId, season, episode, title, url)
        val dir = File(worker.applicationContext.getExternalFilesDir(null), "downloads")
        if (!dir.exists()) dir.mkdirs()
        // FileOutputStream overwrites any existing file with the same name.
        val file = File(dir, fileName)

        return try {
            val request = Request.Builder().url(url).get().build()
            worker.client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw RuntimeException("HTTP " +  response.code)
                val body = response.body ?: throw RuntimeException("Sem corpo de resposta")
                // An unknown length (-1) is mapped to 0, which sends progress reporting into the
                // indeterminate branch below.
                val total = body.contentLength().let { if (it < 0L) 0L else it }

                body.source().inputStream().use { input ->
                    FileOutputStream(file).use { output ->
                        val buffer = ByteArray(8192)
                        var downloaded = 0L
                        // Starting at -1 makes the first computed percent differ, so the first
                        // chunk is always reported.
                        var lastPercent = -1
                        while (true) {
                            val read = input.read(buffer)
                            if (read == -1) break
                            output.write(buffer, 0, read)
                            downloaded += read

                            // manda percent e byte counts
                            val percent =
                                if (total <= 0L) 0 else ((downloaded * 100) / total).toInt()
                            // Without a total, every chunk sends an update with percent 0 and the
                            // byte count. With a total, an update is sent only when the whole
                            // percent changes.
                            if (total <= 0L) {
                                // sem Content-Length, ainda assim atualizamos bytes (indeterminate)
                                worker.updateProgress(id, 0, downloaded, total)
                            } else if (percent != lastPercent) {
                                worker.updateProgress(id, percent, downloaded, total)
                                lastPercent = percent
                            }
                            // Checagem cooperativa de cancelamento
                            if (worker.isStopped) {
                                throw RuntimeException("Canceled")
                            }
                        }
                        output.flush()
                    }
                }

                val uri = Uri.fromFile(file)
                DownloadsRepository.updateProgress(
                    worker.applicationContext,
                    id,
                    status = "success",
                    progress = 100,
                    bytes = total,
                    total = total,
                    localPath = uri.toString()
                )
                worker.sendProgressBroadcast(id, "success", 100, total, total)
                // The file URI string is returned as output data under localPath.
                Result.success(workData("localPath" to uri.toString()))
            }
        } catch (e: Throwable) {
            // Se o worker foi cancelado explicitamente ou a mensagem é "Canceled", trate como CANCELED
            if (worker.isStopped || e.message == "Canceled" || e is java.lang.InterruptedException) {
                // Delete errors are swallowed so that cleanup never replaces the cancellation
                // outcome.
                try { if (file.exists()) file.delete() } catch (_: Throwable) {}
                DownloadsRepository.updateProgress2(worker.applicationContext, id, status = "canceled")
                worker.sendProgressBroadcast(id, "canceled", 0, 0L, 0L)
                // Cancela a notificação
                val nm = worker.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                nm.cancel(2001)
                // retornamos failure para sinalizar término sem sucesso.
                return Result.failure(workData("canceled" to true))
            }
            // Falha real → limpar arquivo parcial e notificar FAILED
            try { if (file.exists()) file.delete() } catch (_: Throwable) {}
            DownloadsRepository.updateProgress2(worker.applicationContext, id, status = "failed")
            worker.sendProgressBroadcast(id, "failed", 0, 0L, 0L)
            // The exception message goes out as error data, with a fixed fallback when the message
            // is null.
            Result.failure(workData("error" to (e.message ?: "erro")))
        }
    }
}

/** Builds work Data from pairs (the work-ktx helper workDataOf is not visible to this build). */
private fun workData(vararg pairs: Pair<String, Any?>): androidx.work.Data =
    androidx.work.Data.Builder().putAll(mapOf(*pairs)).build()
