package app.download

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalritra.plus.downloads.VideoDownloadWorker

/**
 * Click handler of an episode row of the downloads list. Kind 0 downloads the episode again from
 * its source URL, kind 1 cancels the running download, and other kinds open the options menu
 * (share, save to gallery, delete).
 */
class EpisodeClickListener(
    @JvmField val holder: DownloadViewHolder2,
    @JvmField val item: Item,
    @JvmField val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val context = holder.itemView.context
        when (kind) {
            0 -> {
                // The same id and tag as the first request, so the row and a later cancel find it.
                val input = workData(
                    "id" to item.id, "url" to item.sourceUrl, "title" to item.title,
                    "posterPath" to item.posterPath, "type" to item.type,
                    "tmdbId" to (item.tmdbId ?: 0), "season" to (item.season ?: 0), "episode" to (item.episode ?: 0)
                )
                val request = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java)
                    .setInputData(input).addTag(item.id).build()
                DownloadsRepository.updateProgress(context, item.id, "pending", 0, 0L, 0L)
                WorkManager.getInstance(context).enqueue(request)
                Toast.makeText(context, "Baixando novamente", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                WorkManager.getInstance(context).cancelAllWorkByTag(item.id)
                DownloadsRepository.updateProgress(context, item.id, "canceled")
                Toast.makeText(context, "Download cancelado", Toast.LENGTH_SHORT).show()
            }
            else -> {
                // Option order must stay share, save, delete, as DownloadOptionsDialogListener reads it.
                val options = arrayOf<CharSequence>("Compartilhar", "Salvar na galeria", "Excluir")
                AlertDialog.Builder(context)
                    .setTitle(holder.titleText.text)
                    .setItems(options, DownloadOptionsDialogListener(context, item, 2))
                    .setNegativeButton("Fechar", null)
                    .show()
            }
        }
    }
}

/** Builds work Data from pairs (the work-ktx helper workDataOf is not visible to this build). */
private fun workData(vararg pairs: Pair<String, Any?>): androidx.work.Data =
    androidx.work.Data.Builder().putAll(mapOf(*pairs)).build()
