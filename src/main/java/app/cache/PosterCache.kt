package app.cache

import android.content.Context
import android.graphics.Bitmap
import cache.AppLog
import java.io.File

/** Disk file of a title's cached poster (the same cache the film and series grids use). */
fun getPosterCacheFile(context: Context, key: Int): File = AppLog.posterFile(context, key)

/** The cached poster, or null when the file is missing or unreadable. */
fun loadBitmapFromFile(file: File): Bitmap? = AppLog.loadBitmap(file)

/** Downloads the poster on a worker thread into [file]; [callback] gets the bitmap or null, on that thread. */
fun loadImageFromUrlAndCache(url: String, file: File, callback: (Bitmap?) -> Unit) {
    AppLog.downloadPoster(url, file) { bitmap -> callback(bitmap as Bitmap?) }
}
