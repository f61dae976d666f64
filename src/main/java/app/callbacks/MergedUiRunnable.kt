package app.callbacks

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast
import app.ads2.Item
import app.ads2.LoadingDialog
import app.feed.ContentViewHolder
import app.feed.ContinueWatchingViewHolder
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity
import com.jalritra.plus.model.ContentItem
import java.io.File
import java.net.URL
import kotlin.jvm.internal.Ref

/**
 * A merged Runnable of the project's own. The kind picks the branch; a, b and c are the captured values.
 */
class MergedUiRunnable(@JvmField val a: Any?, @JvmField val kind: Int, @JvmField val b: Any?, @JvmField val c: Any?) : Runnable {
    override fun run() {
        when (kind) {
            12 -> {
                // A signed episode or film url is shared as text, then the loading dialog closes.
                val dialog = a as LoadingDialog; val activity = b as DownloadsActivity; val url = c as String
                activity.startActivity(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, url) })
                dialog.dismiss2()
            }
            13 -> {
                // The gallery copy finished: close the dialog and report the result.
                val dialog = a as Dialog
                val error = (b as Ref.ObjectRef<*>).element as Throwable?
                val activity = c as DownloadsSeriesDetailActivity
                try { dialog.dismiss() } catch (_: Throwable) {}
                if (error == null) Toast.makeText(activity, "Salvo na galeria", Toast.LENGTH_SHORT).show()
                else Toast.makeText(activity, "Falha ao salvar: ${error.message}", Toast.LENGTH_SHORT).show()
            }
            14 -> {
                val dialog = a as LoadingDialog; val activity = b as DownloadsSeriesDetailActivity; val url = c as String
                activity.startActivity(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, url) })
                dialog.dismiss2()
            }
            18 -> {
                // The poster is loaded only while the holder still shows the same item.
                val holder = a as ContentViewHolder; val item = b as ContentItem; val url = c as String
                if (holder.item == null || holder.item == item) {
                    Glide.with(holder.posterImage.context).load(url).placeholder(R.drawable.placeholder).into(holder.posterImage)
                }
            }
            19 -> {
                val holder = a as ContinueWatchingViewHolder; val item = b as Item; val url = c as String
                if (holder.posterImage.getTag(R.id.imagePoster) == item.itemId) {
                    Glide.with(holder.posterImage.context).load(url)
                        .placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop()
                        .into(holder.posterImage)
                }
            }
            else -> {
                // Downloads the image into the cache file (reused when present) and hands the
                // decoded bitmap, or null on failure, to the callback.
                val file = a as File; val url = b as String
                @Suppress("UNCHECKED_CAST") val callback = c as (Any?) -> Any?
                val bitmap: Bitmap? = try {
                    if (!file.exists() || file.length() == 0L) {
                        file.parentFile?.mkdirs()
                        try {
                            URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                        } catch (e: Throwable) {
                            file.delete()
                            throw e
                        }
                    }
                    BitmapFactory.decodeFile(file.absolutePath)
                } catch (_: Throwable) {
                    null
                }
                callback(bitmap)
            }
        }
    }
}
