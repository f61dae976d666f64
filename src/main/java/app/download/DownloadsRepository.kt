/*
 * Keeps the list of downloads as one JSON array string in private shared preferences, under the
 * key list in the downloads_repo file. Every change reads the whole list through list, edits it in
 * memory, and writes it all back through save. save serialises each Item with toJson, and fromJson
 * turns stored objects back into Items. The synchronized methods share the object's lock, so one
 * thread's read-modify-write does not interleave with another's in this process.
 */
package app.download

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

object DownloadsRepository {

    @Synchronized
    fun list(ctx: Context): List<Item> {
        val sp = ctx.getSharedPreferences("downloads_repo", 0)
        val s = sp.getString("list", "[]") ?: "[]"
        // Returns items newest first by createdAt. Array entries that are not objects are skipped,
        // and any parse failure gives an empty list instead of an exception.
        return try {
            val arr = JSONArray(s)
            val out = ArrayList<Item>(arr.length())
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                out.add(fromJson(o))
            }
            out.sortedByDescending { it.createdAt }.also {
                Log.d("DownloadsDebug", "list(): size=${it.size}")
            }
        } catch (_: Throwable) {
            Log.d("DownloadsDebug", "list(): failed to parse, returning empty list")
            emptyList()
        }
    }

    @Synchronized
    fun upsert(ctx: Context, item: Item) {
        val cur = list(ctx).toMutableList()
        val idx = cur.indexOfFirst { it.id == item.id }
        val now = System.currentTimeMillis()
        // createdAt survives updates once set: an item passed with createdAt 0 gets now, and one
        // with 5000 keeps 5000. updatedAt is always set to now.
        val withTimestamp = item.copy(
            createdAt = if (item.createdAt > 0) item.createdAt else now,
            updatedAt = now
        )
        if (idx >= 0) {
            Log.d(
                "DownloadsDebug",
                "upsert(): update id=${item.id} status=${item.status} progress=${item.progress}"
            )
            cur[idx] = withTimestamp
        } else {
            Log.d(
                "DownloadsDebug",
                "upsert(): insert id=${item.id} status=${item.status} progress=${item.progress}"
            )
            // New entries go to the front, though list sorts again by createdAt on the next read.
            cur.add(0, withTimestamp)
        }
        save(ctx, cur)
    }

    /**
     * Calls the full overload with localPath null, so the stored path is kept.
     */
    fun updateProgress(
        ctx: Context,
        id: String,
        status: String,
        progress: Int? = null,
        bytes: Long? = null,
        total: Long? = null
    ) {
        updateProgress(ctx, id, status, progress, bytes, total, null)
    }

    @Synchronized
    fun updateProgress(
        ctx: Context,
        id: String,
        status: String,
        progress: Int?,
        bytes: Long?,
        total: Long?,
        localPath: String?
    ) {
        val cur = list(ctx).toMutableList()
        val idx = cur.indexOfFirst { it.id == id }
        if (idx >= 0) {
            val it = cur[idx]
            val now = System.currentTimeMillis()
            // Null arguments keep the stored values, while status is always replaced. For example,
            // updateProgress(ctx, id, "done") changes only status and updatedAt. An unknown id
            // writes nothing.
            cur[idx] = it.copy(
                progress = progress ?: it.progress,
                bytesDownloaded = bytes ?: it.bytesDownloaded,
                totalBytes = total ?: it.totalBytes,
                status = status,
                localPath = localPath ?: it.localPath,
                updatedAt = now
            ).also { updated ->
                Log.d(
                    "DownloadsDebug",
                    "updateProgress(): id=$id status=${updated.status} progress=${updated.progress} bytes=${updated.bytesDownloaded}/${updated.totalBytes}"
                )
            }
            save(ctx, cur)
        }
    }

    // Other names the callers use for the same operations.
    fun list2(ctx: Context): List<Item> = list(ctx)

    fun upsert2(ctx: Context, item: Item) = upsert(ctx, item)

    fun updateProgress2(ctx: Context, id: String, status: String, progress: Int? = null, bytes: Long? = null, total: Long? = null) =
        updateProgress(ctx, id, status, progress, bytes, total, null)

    fun cleanupCanceled2(ctx: Context) = cleanupCanceled(ctx)

    @Synchronized
    fun remove(ctx: Context, id: String) {
        // Removing an id that is absent still rewrites the same list.
        val cur = list(ctx).filterNot { it.id == id }
        save(ctx, cur)
    }

    @Synchronized
    fun cleanupCanceled(ctx: Context) {
        val cur = list(ctx)
        val filtered = cur.filterNot { it.status == "canceled" }
        // Only the exact status canceled is dropped, and nothing is written when no entry matched.
        if (filtered.size != cur.size) {
            save(ctx, filtered)
            Log.d(
                "DownloadsDebug",
                "cleanupCanceled(): removed=${cur.size - filtered.size}"
            )
        }
    }

    fun save(ctx: Context, items: List<Item>) {
        val arr = JSONArray()
        items.forEach { arr.put(it.toJson()) }
        // commit writes synchronously and returns whether it succeeded; that result is only
        // logged, not returned to callers.
        val success = ctx.getSharedPreferences("downloads_repo", 0)
            .edit()
            .putString("list", arr.toString())
            .commit()
        Log.d(
            "DownloadsDebug",
            "save(): count=${items.size} commit=$success"
        )
    }

    /**
     * Null fields are left out, because JSONObject.put with a null value removes the key. fromJson
     * then reads them back as null through its fallbacks.
     */
    private fun Item.toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("type", type)
        put("title", title)
        put("posterPath", posterPath)
        put("tmdbId", tmdbId)
        put("season", season)
        put("episode", episode)
        put("sourceUrl", sourceUrl)
        put("localPath", localPath)
        put("status", status)
        put("progress", progress)
        put("bytesDownloaded", bytesDownloaded)
        put("totalBytes", totalBytes)
        put("createdAt", createdAt)
        put("updatedAt", updatedAt)
    }

    private fun fromJson(o: JSONObject): Item {
        // An entry without createdAt takes updatedAt, and one lacking both takes the current time;
        // for example, {updatedAt: 5000} gives createdAt 5000. updatedAt itself defaults to 0.
        val createdAt = if (o.has("createdAt")) {
            o.optLong("createdAt", System.currentTimeMillis())
        } else {
            o.optLong("updatedAt", System.currentTimeMillis())
        }
        val updatedAt = o.optLong("updatedAt", 0L)
        return Item(
            id = o.optString("id"),
            type = o.optString("type"),
            title = o.optString("title", null),
            posterPath = o.optString("posterPath", null),
            tmdbId = if (o.has("tmdbId") && !o.isNull("tmdbId")) o.optInt("tmdbId") else null,
            season = if (o.has("season") && !o.isNull("season")) o.optInt("season") else null,
            episode = if (o.has("episode") && !o.isNull("episode")) o.optInt("episode") else null,
            sourceUrl = o.optString("sourceUrl"),
            localPath = o.optString("localPath", null),
            status = o.optString("status", "pending"),
            progress = o.optInt("progress", 0),
            bytesDownloaded = o.optLong("bytesDownloaded", 0L),
            totalBytes = o.optLong("totalBytes", 0L),
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }
}
