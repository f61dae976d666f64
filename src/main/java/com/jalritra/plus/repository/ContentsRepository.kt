/*
 * Keeps the content catalogue as a JSON array file in app storage, with an in-memory list in front
 * of it. refreshCache finds a download URL in Firestore, streams the file to disk, parses it back
 * and stores the result in cache. getContents returns cache if it is set; otherwise it parses the
 * disk file on a new thread and never downloads. The lookups by TMDB id, type and recency all go
 * through getContents, so their callbacks run on the caller's thread on a cache hit and on a
 * worker thread otherwise.
 */
package com.jalritra.plus.repository

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.stream.JsonReader
import com.jalritra.plus.model.ContentItem
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

object ContentsRepository {

    private const val TAG = "ContentsRepository"
    private const val CACHE_FILE = "contents.json"
    private const val DRIVE_URL = "https://drive.google.com/uc?export=download&id=YOUR_DRIVE_FILE_ID"

    /**
     * Null until a disk read or download succeeds; an empty list still counts as loaded and is
     * returned as is.
     */
    private var cache: List<ContentItem>? = null

    private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    private val gson: Gson by lazy { Gson() }

    /**
     * Starts a new thread for each call; the callback runs on that thread and gets the parsed
     * catalogue, or null if the download or the parse fails.
     */
    fun refreshCache(context: Context, onResult: (List<ContentItem>?) -> Unit) {
        Thread { refreshContentsCache(context, onResult) }.start()
    }

    /**
     * Only reads what is already in memory or on disk; if neither exists the callback gets null,
     * and a refreshCache call is needed to fetch data.
     */
    fun getContents(context: Context, onResult: (List<ContentItem>?) -> Unit) {
        cache?.let {
            Log.d(TAG, "getContents(): returning in-memory cache with size=${it.size}")
            onResult(it)
            return
        }

        Thread { loadContentsFromDisk(context, onResult) }.start()
    }

    /** Downloads the catalogue to disk (run on a worker thread) and delivers it. */
    @JvmStatic
    fun refreshContentsCache(context: Context, onResult: (List<ContentItem>?) -> Unit) {
        downloadContentsToDisk(context) { downloaded ->
            onResult(downloaded)
        }
    }

    /** Reads the disk cache (run on a worker thread) into memory and delivers it, or null. */
    @JvmStatic
    fun loadContentsFromDisk(context: Context, onResult: (List<ContentItem>?) -> Unit) {
        // The t label lets the success branch leave the block early, so the null result below is
        // not delivered as well.
        run t@{
            try {
                val fromDisk = tryReadDiskCacheStreaming(context)
                if (fromDisk != null) {
                    // Only a successful disk read fills the memory cache; a missing or unreadable
                    // file leaves cache null, so the next call tries the disk again.
                    cache = fromDisk
                    Log.d(TAG, "getContents(): loaded ${fromDisk.size} items from disk cache")
                    onResult(fromDisk)
                    return@t
                }
                Log.d(TAG, "getContents(): no cache available (memory/disk). Returning null quickly.")
                onResult(null)
            } catch (e: Exception) {
                Log.e(TAG, "getContents(): error reading cache", e)
                onResult(null)
            }
        }
    }

    fun getByTmdbId(context: Context, tmdbId: Int, onResult: (ContentItem?) -> Unit) {
        getContents(context) { contents ->
            findByTmdbId(onResult, tmdbId, contents)
        }
    }

    /**
     * Tells [callback] whether [contents] holds an item with this TMDB id and kind ("series"/"tv"
     * count as one kind, as do "movie"/"filme").
     */
    @JvmStatic
    fun findByTmdbIdAndType(type: String, callback: Function1<*, *>, tmdbId: Int, contents: List<*>): Any {
        val t = type.lowercase()
        // The aliases let either spelling match: type "TV" becomes "tv" and accepts items typed
        // "series" or "tv", "Filme" accepts "movie" or "filme", and any other type must equal the
        // item's lowercased type.
        val kinds = if (t == "series" || t == "tv") setOf("series", "tv") else if (t == "movie" || t == "filme") setOf("movie", "filme") else setOf(t)
        // Elements that are not ContentItem are skipped; the callback receives a Boolean rather
        // than the item.
        val found = contents.filterIsInstance<ContentItem>()
            .any { it.tmdbId == tmdbId && it.type.lowercase() in kinds }
        @Suppress("UNCHECKED_CAST")
        (callback as (Any?) -> Any?)(found)
        return Unit
    }

    fun findByTmdbId(onResult: (ContentItem?) -> Unit, tmdbId: Int, contents: List<ContentItem>?) {
            // Returns the first item with this id whatever its type, and null when contents is
            // null.
            val found = contents?.find { it.tmdbId == tmdbId }
            onResult(found)
    }

    fun getByTmdbId(context: Context, tmdbId: Int, type: String, onResult: (ContentItem?) -> Unit) {
        getContents(context) { contents ->
            val nt = type.lowercase()
            // Uses the same alias groups as findByTmdbIdAndType, compared case-insensitively
            // against each candidate.
            val candidates = when (nt) {
                "series", "tv" -> setOf("tv", "series")
                "movie", "filme" -> setOf("movie", "filme")
                else -> setOf(nt)
            }
            val found = contents?.find { item ->
                item.tmdbId == tmdbId && candidates.any { c -> item.type.equals(c, ignoreCase = true) }
            }
            onResult(found)
        }
    }

    fun getByType(context: Context, type: String, onResult: (List<ContentItem>?) -> Unit) {
        getContents(context) { contents ->
            val filtered = contents?.filter { it.type == type }
            onResult(filtered)
        }
    }

    fun getRecent(context: Context, count: Int = 10, onResult: (List<ContentItem>?) -> Unit) {
        getContents(context) { contents ->
            takeRecent(onResult, count, contents)
        }
    }

    fun takeRecent(onResult: (List<ContentItem>?) -> Unit, count: Int, contents: List<ContentItem>?) {
            // Newest addedAt comes first; with count 10 and four items all four are returned,
            // count 0 gives an empty list, and a negative count makes take throw.
            val recent = contents?.sortedByDescending { it.addedAt }?.take(count)
            onResult(recent)
    }

    private fun downloadContentsToDisk(context: Context, onResult: (List<ContentItem>?) -> Unit) {
        // Ler URL de app_config/contents (data.url1 ou url1) se disponível
        var url = DRIVE_URL
        // Tasks.await blocks until Firestore answers, so this must run off the main thread;
        // data.url1 takes precedence over a top-level url1, and any error or missing field keeps
        // DRIVE_URL.
        try {
            val fs = FirebaseFirestore.getInstance()
            val snap = Tasks.await(fs.collection("app_config").document("contents").get())
            val dataMap = snap.get("data") as? Map<*, *>
            val urlFromData = dataMap?.get("url1") as? String
            if (urlFromData != null) url = urlFromData
            else {
                val topLevel = snap.getString("url1")
                if (topLevel != null) url = topLevel
            }
        } catch (_: Exception) {
            // ignora; manter fallback DRIVE_URL
        }
        try {
            val request = Request.Builder().url(url).build()
            httpClient.newCall(request).execute().use { response ->
                val body = response.body
                if (response.isSuccessful && body != null) {
                    // Because the download goes to a temp file first, a copy that throws does so
                    // before the existing cache file is touched.
                    val tempFile = File(context.filesDir, "$CACHE_FILE.tmp")
                    FileOutputStream(tempFile).use { fos ->
                        body.source().inputStream().use { ins ->
                            ins.copyTo(fos)
                        }
                    }
                    val target = File(context.filesDir, CACHE_FILE)
                    try {
                        if (target.exists()) target.delete()
                    } catch (_: Throwable) { }
                    tempFile.renameTo(target)
                    // The catalogue is parsed back from the file rather than from the response, so
                    // cache matches what a later disk read will see; if that parse fails, cache is
                    // set to null.
                    val contents = tryReadDiskCacheStreaming(context)
                    cache = contents
                    onResult(contents)
                } else {
                    // A response that is not successful leaves both the disk file and cache
                    // unchanged.
                    onResult(null)
                }
            }
        } catch (e: Exception) {
            onResult(null)
        }
    }

    private fun tryReadDiskCacheStreaming(context: Context): List<ContentItem>? {
        return try {
            val file = File(context.filesDir, CACHE_FILE)
            // Files of two bytes or fewer count as absent, so a file holding just "[]" gives null
            // rather than an empty list.
            if (!file.exists() || file.length() <= 2L) return null
            FileInputStream(file).use { fis ->
                InputStreamReader(BufferedInputStream(fis)).use { isr ->
                    JsonReader(isr.buffered()).use { jr ->
                        parseContentsStreaming(jr)
                    }
                }
            }
        } catch (t: Throwable) {
            // Throwable is caught, so even an out-of-memory error during parsing is reported as no
            // cache rather than ending the worker thread.
            Log.e(TAG, "tryReadDiskCacheStreaming(): failed", t)
            null
        }
    }

    /**
     * Reads items one at a time from a top-level JSON array; any other top-level shape throws, and
     * tryReadDiskCacheStreaming turns that into null.
     */
    private fun parseContentsStreaming(jr: JsonReader): List<ContentItem> {
        val adapter = gson.getAdapter(ContentItem::class.java)
        val out = ArrayList<ContentItem>()
        // Lenient mode accepts non-strict JSON such as unquoted names or single-quoted strings.
        jr.isLenient = true
        jr.beginArray()
        while (jr.hasNext()) {
            val item = adapter.read(jr)
            // The adapter returns null for JSON null entries, and those are dropped.
            if (item != null) {
                out.add(item)
            }
        }
        jr.endArray()
        return out
    }
}
