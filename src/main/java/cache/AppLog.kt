package cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import okhttp3.OkHttpClient
import okhttp3.Request

/** Poster disk cache of the film and series grids: one JPEG file per title under cacheDir/posters. */
object AppLog {
    private val client = OkHttpClient()

    fun posterFile(context: Context, key: Int): File {
        val dir = File(context.cacheDir, "posters")
        if (!dir.exists()) dir.mkdirs()
        return File(dir, "$key.jpg")
    }

    /** The cached bitmap, or null when the file is missing or unreadable. */
    fun loadBitmap(file: File): Bitmap? =
        if (file.exists() && file.length() > 0L) BitmapFactory.decodeFile(file.absolutePath) else null

    /**
     * Downloads [url] on a new thread, stores it in [file] and hands the bitmap (null on any
     * failure) to [callback] on that thread.
     */
    fun downloadPoster(url: String, file: File, callback: (Any?) -> Any?) {
        Thread {
            val bitmap = try {
                client.newCall(Request.Builder().url(url).build()).execute().use { res ->
                    val bytes = if (res.isSuccessful) res.body?.bytes() else null
                    bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            } catch (e: Exception) {
                null
            }
            if (bitmap != null) {
                try {
                    FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                } catch (e: Exception) {
                    file.delete()
                }
            }
            callback(bitmap)
        }.start()
    }
}
