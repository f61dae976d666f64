/*
 * Keeps a continue-watching list of movies and episodes as one JSON array string in private
 * SharedPreferences. The companion's fromJson and saveList2 convert between CwItem and that JSON.
 * Every instance method reads the whole list through list3, changes it in memory and writes it all
 * back through saveList2. The instance methods are synchronized on the single shared instance, so
 * their read-modify-write steps do not interleave, although saveList2 itself takes no lock.
 * upsert3 replaces older entries for the same series or movie, assigns a stored key and caps the
 * list at 30, while the remove methods match entries by id, TMDB id, link or title.
 */
package app.ads2

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import org.json.JSONArray
import org.json.JSONObject

/** Continue-watching entry as stored by [ContinueWatchingRepo]. */
typealias CwItem = Item

class ContinueWatchingRepo private constructor() {

    companion object {
        /**
         * Only instance, since the constructor is private; every synchronized method locks on it.
         */
        val Instance = ContinueWatchingRepo()

        /** The same shared instance, for Java callers. */
        @JvmField
        val INSTANCE = Instance

        /**
         * A missing or JSON-null optional key becomes null, which matches saveList2 leaving null
         * fields out, and the three Long fields fall back to 0 when absent.
         */
        fun fromJson(json: JSONObject): CwItem {
            return CwItem(
                id = json.optString("id"),
                type = json.optString("type"),
                tmdbId = if (json.has("tmdbId") && !json.isNull("tmdbId")) json.optInt("tmdbId") else null,
                title = if (json.has("title") && !json.isNull("title")) json.optString("title") else null,
                posterPath = if (json.has("posterPath") && !json.isNull("posterPath")) json.optString("posterPath") else null,
                videoUrl = json.optString("videoUrl"),
                season = if (json.has("season") && !json.isNull("season")) json.optInt("season") else null,
                episode = if (json.has("episode") && !json.isNull("episode")) json.optInt("episode") else null,
                baseViewingLink = if (json.has("baseViewingLink") && !json.isNull("baseViewingLink")) json.optString("baseViewingLink") else null,
                positionMs = json.optLong("positionMs", 0L),
                durationMs = json.optLong("durationMs", 0L),
                updatedAt = json.optLong("updatedAt", 0L)
            )
        }

        /**
         * Rewrites the whole stored list in one apply() call, which updates the in-memory
         * preferences at once and writes to disk in the background. It does no sorting, capping or
         * locking of its own, so callers pass the final list.
         */
        fun saveList2(context: Context, list: List<CwItem>) {
            val arr = JSONArray()
            for (it in list) {
                val o = JSONObject()
                o.put("id", it.itemId)
                o.put("type", it.type)
                if (it.tmdbId != null) o.put("tmdbId", it.tmdbId)
                if (it.title != null) o.put("title", it.title)
                if (it.posterPath != null) o.put("posterPath", it.posterPath)
                o.put("videoUrl", it.videoUrl)
                if (it.season != null) o.put("season", it.season)
                if (it.episode != null) o.put("episode", it.episode)
                o.put("positionMs", it.positionMs)
                o.put("durationMs", it.durationMs)
                o.put("updatedAt", it.updatedAt)
                if (it.baseViewingLink != null) o.put("baseViewingLink", it.baseViewingLink)
                arr.put(o)
            }
            val payload = arr.toString()
            val prefs = context.getSharedPreferences("continue_watching", Context.MODE_PRIVATE)
            prefs.edit().putString("list", payload).apply()
            try { Log.d("CW_Repo", "saveList(count=${list.size}, jsonLength=${payload.length})") } catch (_: Throwable) {}
        }

        /**
         * The query string is dropped before hashing, so "/v/a.mp4?t=10" and "/v/a.mp4?t=99" yield
         * the same "movie:<hash>" id; different URLs can still share a hash.
         */
        fun buildIdForMovie2(videoUrl: String): String {
            val base = videoUrl.substringBefore('?')
            val id = "movie:" + base.hashCode()
            try { Log.d("CW_Repo", "buildIdForMovie(base='$base', id='$id')") } catch (_: Throwable) {}
            return id
        }

        fun buildIdForEpisode2(
            videoUrl: String,
            tmdbId: Int?,
            season: Int?,
            episode: Int?
        ): String {
            val base = videoUrl.substringBefore('?')
            // A missing TMDB id, season or episode becomes 0, so tmdbId 42, season 2 and episode
            // null give "ep:42:2:0:<hash>".
            val tm = tmdbId ?: 0
            val s = season ?: 0
            val e = episode ?: 0
            val id = "ep:$tm:$s:$e:${base.hashCode()}"
            try { Log.d("CW_Repo", "buildIdForEpisode(base='$base', tmdb=$tmdbId, S=$season, E=$episode, id='$id')") } catch (_: Throwable) {}
            return id
        }

        fun lastPathSegment(url: String): String {
            val clean = url.substringBefore('?')
            val idx = clean.lastIndexOf('/')
            // The text after the last slash is returned only when a slash exists and is not the
            // final character: "/a/b.mp4?x=1" gives "b.mp4", while "/a/b/" and "b.mp4" come back
            // whole, minus any query.
            return if (idx in 0 until clean.length - 1) clean.substring(idx + 1) else clean
        }
    }

    @Synchronized
    fun list3(ctx: Context): List<CwItem> {
        val prefs = ctx.getSharedPreferences("continue_watching", Context.MODE_PRIVATE)
        // A missing key reads as an empty array.
        val json = prefs.getString("list", "[]") ?: "[]"
        try { Log.d("CW_Repo", "list() rawJsonLength=${json.length}") } catch (_: Throwable) {}
        // Any parse failure of the stored string yields an empty list instead of an exception, and
        // array slots that are not objects are skipped.
        return try {
            val arr = JSONArray(json)
            val items = mutableListOf<CwItem>()
            val n = arr.length()
            for (i in 0 until n) {
                val o: JSONObject? = arr.optJSONObject(i)
                if (o != null) {
                    items += fromJson(o)
                }
            }
            // Newest updatedAt comes first; upsert3 relies on this order to keep its first 30
            // entries.
            val sorted = items.sortedByDescending { it.updatedAt }
            try {
                val head = sorted.firstOrNull()
                val size = sorted.size
                val headId = head?.itemId
                val headType = head?.type
                val headTmdb = head?.tmdbId
                val headUrl = head?.videoUrl
                Log.d("CW_Repo", "list() count=$size headId='$headId' headType='$headType' headTmdb=$headTmdb headVideoUrl='$headUrl'")
            } catch (_: Throwable) {}
            sorted
        } catch (_: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun remove2(ctx: Context, id: String) {
        try { Log.d("CW_Repo", "remove(id='$id')") } catch (_: Throwable) {}
        // Entries whose itemId equals id are dropped, so an unknown id rewrites the list
        // unchanged. Calling list3 here re-enters the monitor this method already holds, which the
        // JVM allows.
        val items = list3(ctx).toMutableList()
        val newList = items.filter { it.itemId != id }
        saveList2(ctx, newList)
    }

    @Synchronized
    fun removeAllEpisodesForSeries2(ctx: Context, tmdbId: Int?, seriesBaseUrl: String?, seriesTitle: String?) {
        try { Log.d("CW_Repo", "removeAllEpisodesForSeries(tmdbId=$tmdbId, base='$seriesBaseUrl', title='$seriesTitle')") } catch (_: Throwable) {}
        val items = list3(ctx)
        // Non-episode entries are always kept. An episode is removed when any supplied criterion
        // matches: the same base viewing link, the same TMDB id, or the same non-blank title
        // compared exactly. A null or blank argument disables its criterion, so passing three
        // nulls removes nothing.
        val filtered = items.filter { ep ->
            if (ep.type != "episode") true else {
                val sameBase = !seriesBaseUrl.isNullOrBlank() && ep.baseViewingLink == seriesBaseUrl
                val sameTmdb = tmdbId != null && ep.tmdbId == tmdbId
                val sameTitle = !seriesTitle.isNullOrBlank() && !ep.title.isNullOrBlank() && ep.title == seriesTitle
                !(sameBase || sameTmdb || sameTitle)
            }
        }
        saveList2(ctx, filtered)
    }

    @Synchronized
    fun removeMovieBy2(ctx: BaseActivity, tmdbId: Int?, title: String?, videoUrl: String) {
        val normalizedTitle = title?.trim()?.lowercase()
        val base = videoUrl.substringBefore('?')
        try { Log.d("CW_Repo", "removeMovieBy(tmdbId=$tmdbId, title='$normalizedTitle', base='$base')") } catch (_: Throwable) {}
        val items = list3(ctx).toMutableList()
        // Unlike the series removal, titles here compare trimmed and lowercased, and the URL check
        // always applies, comparing both URLs without their query strings.
        val filtered = items.filter { m ->
            if (m.type != "movie") true else {
                val sameBase = m.videoUrl.substringBefore('?') == base
                val sameTmdb = tmdbId != null && m.tmdbId == tmdbId
                val normTitle = m.title?.trim()?.lowercase()
                val sameTitle = !normalizedTitle.isNullOrBlank() && !m.title.isNullOrBlank() && normTitle == normalizedTitle
                !(sameBase || sameTmdb || sameTitle)
            }
        }
        saveList2(ctx, filtered)
    }

    @Synchronized
    fun upsert3(ctx: Context, item: CwItem) {
        try {
            Log.d(
                "CW_Repo",
                "upsert(" +
                    "id='${item.itemId}', type='${item.type}', tmdbId=${item.tmdbId}, title='${item.title}', " +
                    "season=${item.season}, episode=${item.episode}, base='${item.baseViewingLink}', videoUrl='${item.videoUrl}', " +
                    "posMs=${item.positionMs}, durMs=${item.durationMs})"
            )
        } catch (_: Throwable) {}
        // Stored key: TMDB id (plus season/episode) when known, else base link, normalized title or URL tail.
        val cwKey = when {
            item.type == "episode" -> {
                val tm = item.tmdbId ?: 0
                val s = item.season ?: 0
                val e = item.episode ?: 0
                // All three parts must be positive: tmdbId 1399, season 1 and episode 3 give
                // "ep:1399:1:3", but a season of 0 or null falls through to the base link.
                if (tm > 0 && s > 0 && e > 0) {
                    "ep:$tm:$s:$e"
                } else if (!item.baseViewingLink.isNullOrBlank()) {
                    "ep:base:${item.baseViewingLink}"
                } else if (!item.title.isNullOrBlank()) {
                    val normalizedTitle = item.title?.trim()?.lowercase()
                    "ep:title:$normalizedTitle"
                } else {
                    "ep:url:${lastPathSegment(item.videoUrl)}"
                }
            }
            else -> {
                // Any type other than "episode" gets a movie-style key, and a TMDB id of 0 or null
                // counts as unknown.
                val tm = item.tmdbId ?: 0
                when {
                    tm > 0 -> "movie:$tm"
                    !item.title.isNullOrBlank() -> "movie:title:${item.title?.trim()?.lowercase()}"
                    else -> "movie:url:${lastPathSegment(item.videoUrl)}"
                }
            }
        }

        val all = list3(ctx).toMutableList()

        // Drop older entries of the same series or movie.
        val deduped = when {
            // Episodes of the same series match by TMDB id, base link or exact title, and all of
            // them are dropped, so only the newest episode of a series remains; items of other
            // types skip deduplication.
            item.type == "episode" -> all.filter { ex ->
                if (ex.type != "episode") true else {
                    val sameTmdb = item.tmdbId != null && ex.tmdbId == item.tmdbId
                    val sameBase = !item.baseViewingLink.isNullOrBlank() && ex.baseViewingLink == item.baseViewingLink
                    val sameTitle = !item.title.isNullOrBlank() && !ex.title.isNullOrBlank() && ex.title == item.title
                    !(sameTmdb || sameBase || sameTitle)
                }
            }
            // Movies match by TMDB id, exact title or the full videoUrl with its query string
            // included, which differs from removeMovieBy2.
            item.type == "movie" -> all.filter { ex ->
                if (ex.type != "movie") true else {
                    val sameTmdb = item.tmdbId != null && ex.tmdbId == item.tmdbId
                    val sameTitle = !item.title.isNullOrBlank() && !ex.title.isNullOrBlank() && ex.title == item.title
                    val sameUrl = ex.videoUrl == item.videoUrl
                    !(sameTmdb || sameTitle || sameUrl)
                }
            }
            else -> all
        }.toMutableList()

        // Removes any remaining entry already stored under the new key, such as one of another
        // type that produced the same key.
        val withoutKey = deduped.filter { it.itemId != cwKey }.toMutableList()

        // The lookup uses the incoming item's itemId, which may differ from cwKey. If it is found,
        // that slot is replaced; otherwise the entry goes to the front.
        val idx = withoutKey.indexOfFirst { it.itemId == item.itemId }
        // Stamping the current time makes the entry sort first below, unless another entry carries
        // a later timestamp.
        val updated = item.copy(id = cwKey, updatedAt = System.currentTimeMillis())
        if (idx >= 0) withoutKey[idx] = updated else withoutKey.add(0, updated)
        // Only the 30 newest entries survive, so older ones are discarded on every upsert.
        val limited = withoutKey.sortedByDescending { it.updatedAt }.take(30)
        saveList2(ctx, limited)
    }

}
