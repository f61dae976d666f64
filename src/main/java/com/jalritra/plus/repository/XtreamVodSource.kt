/*
 * Fetches movie and series data from an Xtream player API over HTTP and turns it into VodItem
 * lists or detail records. fetchCatalog starts one worker thread that runs four blocking requests
 * in a fixed order: movie categories, movies, series categories, then series. Each category result
 * supplies the titles and blocked ids used to filter the stream list that follows it. The stream
 * lists are parsed token by token with JsonReader, while the per-title detail calls read the whole
 * body into a Gson tree. Every request goes through one lazily built OkHttpClient, and the catalog
 * progress listener is shared state that is cleared after each catalog run.
 */
package com.jalritra.plus.repository

import android.os.SystemClock
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.URLEncoder

/**
 * A singleton, so the client and the progress listener are shared by every caller and every thread
 * that uses these methods.
 */
object XtreamVodSource {
    private const val TAG = "XtreamVodSource"

    /**
     * Receives Portuguese stage labels from fetchCatalog, one before each of its four requests. It
     * is called on the catalog worker thread, not on the thread that registered it.
     */
    fun interface CatalogProgressListener {
        fun onStage(stage: String)
    }

    /**
     * The field is volatile because the setter may run on any thread while the catalog worker
     * reads it before each stage. fetchCatalog sets it back to null in its finally block.
     */
    @Volatile
    private var catalogProgressListener: CatalogProgressListener? = null

    /**
     * Blank strings read from the response are stored as null rather than empty. The cast holds at
     * most 30 names.
     */
    data class VodInfo(
        val title: String? = null,
        val plot: String? = null,
        val releaseDate: String? = null,
        val rating: Double? = null,
        val posterUrl: String? = null,
        val backdropUrl: String? = null,
        val cast: List<String> = emptyList()
    )

    /**
     * An instance is built only when the episode id is non-blank and the episode number is greater
     * than zero.
     */
    data class SeriesEpisode(
        val season: Int,
        val episode: Int,
        val id: String,
        val title: String,
        val plot: String? = null,
        val stillUrl: String? = null,
        val containerExtension: String? = null
    )

    /**
     * episodesBySeason keeps seasons in the order they appear in the response. Each season's list
     * is sorted by episode number.
     */
    data class SeriesInfo(
        val title: String? = null,
        val plot: String? = null,
        val releaseDate: String? = null,
        val rating: Double? = null,
        val posterUrl: String? = null,
        val backdropUrl: String? = null,
        val cast: List<String> = emptyList(),
        val episodesBySeason: Map<Int, List<SeriesEpisode>> = emptyMap()
    )

    /**
     * Built on first use and reused by every request. All calls use the blocking execute(), so
     * callers must already be off the main thread.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient()
    }

    /**
     * The listener lasts for only one catalog run because fetchCatalog clears it when it finishes.
     * Set it again before each fetchCatalog call that should report progress.
     */
    fun setCatalogProgressListener(listener: CatalogProgressListener?) {
        catalogProgressListener = listener
    }

    /**
     * Returns at once. Exactly one of the two callbacks later runs on the new worker thread. Any
     * request or parse failure reaches onError, which includes a non-2xx status on the stream
     * lists.
     */
    fun fetchCatalog(
        host: String,
        username: String,
        password: String,
        onResult: (movies: List<VodItem>, series: List<VodItem>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val baseUrl = VodSourceConfig.buildXtreamPlayerApi(host)
        val safeUser = username.trim()
        val safePass = password.trim()
        val safeHost = VodSourceConfig.normalizeHost(host)
        // Masks credentials for the log only. For example, user "alice" becomes "al***" and "ab"
        // becomes "**". A non-empty password always shows as "***".
        val maskedUser = if (safeUser.length <= 2) "**" else safeUser.take(2) + "***"
        val maskedPass = if (safePass.isEmpty()) "<empty>" else "***"
        Log.d(TAG, "fetchCatalog(): host=$safeHost user=$maskedUser pass=$maskedPass base=$baseUrl")

        // The four steps run one after another on this thread. The first exception skips the
        // remaining steps and onResult.
        Thread {
            try {
                // Movies and series are categorized by their own category lists.
                val t0 = SystemClock.elapsedRealtime()
                catalogProgressListener?.onStage("Atualizando categorias de filmes...")
                // Categories are fetched before the streams because their id-to-title map and
                // blocked ids are passed into the stream parse. A failed category request yields
                // empty data here, so movies would then get no category titles and no
                // category-based blocking.
                val vodCats = fetchCategories(baseUrl, safeUser, safePass, action = "get_vod_categories")
                val tVodCats = SystemClock.elapsedRealtime()

                catalogProgressListener?.onStage("Atualizando filmes...")
                val movies = fetchVodStreams(
                    baseUrl = baseUrl,
                    username = safeUser,
                    password = safePass,
                    categoryTitles = vodCats.allowedById,
                    blockedCategoryIds = vodCats.blockedIds
                )

                val tMovies = SystemClock.elapsedRealtime()
                catalogProgressListener?.onStage("Atualizando categorias de séries...")
                val seriesCats = fetchCategories(baseUrl, safeUser, safePass, action = "get_series_categories")
                val tSeriesCats = SystemClock.elapsedRealtime()

                catalogProgressListener?.onStage("Atualizando séries...")
                val series = fetchSeries(
                    baseUrl = baseUrl,
                    username = safeUser,
                    password = safePass,
                    categoryTitles = seriesCats.allowedById,
                    blockedCategoryIds = seriesCats.blockedIds
                )
                val tSeries = SystemClock.elapsedRealtime()

                Log.d(
                    TAG,
                    "fetchCatalog(): categories vod=${vodCats.allowedById.size}(-${vodCats.blockedIds.size}) " +
                        "series=${seriesCats.allowedById.size}(-${seriesCats.blockedIds.size}) " +
                        "msCatVod=${tVodCats - t0} msMovies=${tMovies - tVodCats} msCatSeries=${tSeriesCats - tMovies} msSeries=${tSeries - tSeriesCats} msTotal=${tSeries - t0}"
                )
                // onResult is called inside the try block, so an exception thrown by the callback
                // is also logged and passed to onError.
                onResult(movies, series)
            } catch (t: Throwable) {
                Log.e(TAG, "fetchCatalog(): failed", t)
                onError(t)
            } finally {
                // The listener is cleared on success and on failure, so stage updates never reach
                // a later run.
                catalogProgressListener = null
            }
        }.start()
    }

    /** The get_vod_info request (run on a worker thread) for [url]; the parsed info or the error goes to the callbacks. */
    @JvmStatic
    fun runVodInfoFetch(url: String, onResult: (VodInfo) -> Unit, onError: (Throwable) -> Unit) {
        val t0 = SystemClock.elapsedRealtime()
        try {
            val req = Request.Builder()
                .url(url)
                .get()
                .build()

            // use() closes the response even when error() or a parse failure throws inside the
            // block.
            client.newCall(req).execute().use { resp ->
                val code = resp.code
                // The whole body is read before the status check, so its length is logged for
                // failed responses too. A missing body is treated as an empty string.
                val body = resp.body?.string().orEmpty()
                val _t1 = SystemClock.elapsedRealtime()
                Log.d(TAG, "fetchVodInfo(): http=$code ms=${_t1 - t0} bytes=${body.length}")
                if (!resp.isSuccessful) {
                    // error() throws IllegalStateException, which the outer catch turns into an
                    // onError call.
                    error("Xtream get_vod_info failed ($code)")
                }

                val json = JsonParser.parseString(body)
                // A root that is not an object is replaced by an empty object. Every lookup then
                // gives blank or null, and onResult receives a VodInfo whose fields are all empty.
                val root = if (json.isJsonObject) json.asJsonObject else JsonObject()
                val info = try {
                    // Fields are read from the nested "info" object when one is present, and from
                    // the root otherwise.
                    if (root.has("info") && root.get("info").isJsonObject) root.getAsJsonObject("info") else root
                } catch (_: Throwable) {
                    root
                }

                val title = optString(info, "name").ifBlank { optString(root, "name") }
                val plot = optString(info, "plot").ifBlank { optString(root, "plot") }
                // The date keys are tried in order: "releasedate", then "release_date", then
                // "released". The first non-blank value wins.
                val releaseDate = optString(info, "releasedate").ifBlank { optString(info, "release_date") }.ifBlank { optString(info, "released") }
                // The first key that parses as a number wins, whether the value is a JSON number
                // or a numeric string.
                val ratingRaw =
                    optDoubleOrNull(info, "rating") ?: optDoubleOrNull(info, "rating_5based") ?: optDoubleOrNull(root, "rating")

                val poster = optString(info, "movie_image").ifBlank { optString(info, "cover_big") }.ifBlank { optString(info, "cover") }
                val backdrop = optString(info, "backdrop_path").ifBlank { optString(info, "backdrop") }
                val castRaw = optString(info, "cast").ifBlank { optString(info, "actors") }
                // Commas and semicolons both act as separators. For example, "Ana, Bruno; Carla"
                // becomes ["Ana", "Bruno", "Carla"]. Blank pieces are dropped and at most 30 names
                // are kept.
                val cast = castRaw
                    .split(",", ";")
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .take(30)

                // This call is inside the try block, so an exception thrown by onResult is
                // reported through onError.
                onResult(
                    VodInfo(
                        title = title.ifBlank { null },
                        plot = plot.ifBlank { null },
                        releaseDate = releaseDate.ifBlank { null },
                        rating = ratingRaw,
                        posterUrl = poster.ifBlank { null },
                        backdropUrl = backdrop.ifBlank { null },
                        cast = cast
                    )
                )
            }
        } catch (t: Throwable) {
            Log.e(TAG, "fetchVodInfo(): failed", t)
            onError(t)
        }
    }

    /** The get_series_info request (run on a worker thread) for [url]; the parsed info or the error goes to the callbacks. */
    @JvmStatic
    fun runSeriesInfoFetch(url: String, onResult: (SeriesInfo) -> Any?, onError: (Throwable) -> Any?) {
        // Follows the same request and error path as runVodInfoFetch. The callbacks may return any
        // value, and that value is ignored.
        val t0 = SystemClock.elapsedRealtime()
        try {
            val req = Request.Builder()
                .url(url)
                .get()
                .build()

            client.newCall(req).execute().use { resp ->
                val code = resp.code
                val body = resp.body?.string().orEmpty()
                val _t1 = SystemClock.elapsedRealtime()
                Log.d(TAG, "fetchSeriesInfo(): http=$code ms=${_t1 - t0} bytes=${body.length}")
                if (!resp.isSuccessful) {
                    error("Xtream get_series_info failed ($code)")
                }

                val json = JsonParser.parseString(body)
                val root = if (json.isJsonObject) json.asJsonObject else JsonObject()
                val info = try {
                    if (root.has("info") && root.get("info").isJsonObject) root.getAsJsonObject("info") else root
                } catch (_: Throwable) {
                    root
                }

                val title = optString(info, "name").ifBlank { optString(root, "name") }
                val plot = optString(info, "plot").ifBlank { optString(root, "plot") }
                // The key order differs from the movie path: "releaseDate" is tried first, then
                // "release_date", then "releasedate".
                val releaseDate = optString(info, "releaseDate").ifBlank { optString(info, "release_date") }
                    .ifBlank { optString(info, "releasedate") }
                val ratingRaw = optDoubleOrNull(info, "rating") ?: optDoubleOrNull(root, "rating")

                // The poster comes from "cover", then "cover_big" in info, then "cover" on the
                // root.
                val poster = optString(info, "cover").ifBlank { optString(info, "cover_big") }.ifBlank { optString(root, "cover") }
                // backdrop_path may be an array (first entry is used) or a plain value.
                val backdrop = try {
                    // A missing key yields null, so the next call throws. The catch then falls
                    // back to optString, which gives "" and finally null.
                    val element = info.get("backdrop_path")
                    when {
                        // For an array only the first element is used. An empty array gives null.
                        element.isJsonArray -> element.asJsonArray.firstOrNull()?.asString
                        element.isJsonPrimitive -> element.asString
                        else -> null
                    }
                } catch (_: Throwable) {
                    optString(info, "backdrop_path").ifBlank { null }
                }
                val castRaw = optString(info, "cast").ifBlank { optString(info, "actors") }
                val cast = castRaw
                    .split(",", ";")
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .take(30)

                // episodes: object keyed by season number (as string)
                val eps = LinkedHashMap<Int, MutableList<SeriesEpisode>>()
                try {
                    // A missing or non-object "episodes" value throws and is swallowed. An
                    // exception partway through keeps the seasons and episodes added before it.
                    val episodesObj = root.getAsJsonObject("episodes")
                    for (seasonKey in episodesObj.entrySet()) {
                        // Season keys that are not integers, such as "specials", are skipped along
                        // with their episodes.
                        val season = seasonKey.key.toIntOrNull() ?: continue
                        val arr = seasonKey.value
                        if (!arr.isJsonArray) continue
                        // The season entry is created before its items are checked, so a season
                        // whose episodes are all dropped still appears with an empty list.
                        val list = eps.getOrPut(season) { mutableListOf() }
                        for (elem in arr.asJsonArray) {
                            if (!elem.isJsonObject) continue
                            val o = elem.asJsonObject
                            val epId = optString(o, "id").ifBlank { optString(o, "episode_id") }
                            // Takes "episode_num", then "episode_number", and defaults to 0. An
                            // episode numbered 0 is dropped below.
                            val epNum = optIntOrNull(o, "episode_num") ?: optIntOrNull(o, "episode_number") ?: 0
                            var epTitle = optString(o, "title").ifBlank { optString(o, "name") }
                            if (epTitle.isBlank()) epTitle = "Episódio $epNum"
                            val container = optString(o, "container_extension").ifBlank { null }
                            val o2 = try {
                                if (o.has("info") && o.get("info").isJsonObject) o.getAsJsonObject("info") else null
                            } catch (_: Throwable) {
                                null
                            }
                            val epPlot = o2?.let { optString(it, "plot") }?.ifBlank { null }
                            // The image comes from the nested info's "movie_image", then from the
                            // episode's own "still_path".
                            val epImg = o2?.let { optString(it, "movie_image") }?.ifBlank { null } ?: optString(o, "still_path").ifBlank { null }
                            // An episode is dropped when its id is blank or its number is not
                            // positive. For example, {"id":"55","episode_num":"0"} is discarded.
                            if (epId.isNotBlank() && epNum > 0) {
                                list.add(
                                    SeriesEpisode(
                                        season = season,
                                        episode = epNum,
                                        id = epId,
                                        title = epTitle,
                                        plot = epPlot,
                                        stillUrl = epImg,
                                        containerExtension = container
                                    )
                                )
                            }
                        }
                    }
                } catch (_: Throwable) {
                    // ignore episodes parsing issues
                }
                // mapValues keeps the season order of the LinkedHashMap. sortedBy is stable, so
                // duplicate episode numbers keep their response order.
                val epsSorted = eps.mapValues { it.value.sortedBy { e -> e.episode } }

                onResult(
                    SeriesInfo(
                        title = title.ifBlank { null },
                        plot = plot.ifBlank { null },
                        releaseDate = releaseDate.ifBlank { null },
                        rating = ratingRaw,
                        posterUrl = poster.ifBlank { null },
                        backdropUrl = backdrop,
                        cast = cast,
                        episodesBySeason = epsSorted
                    )
                )
            }
        } catch (t: Throwable) {
            Log.e(TAG, "fetchSeriesInfo(): failed", t)
            onError(t)
        }
    }

    /**
     * Validates the id and builds the URL on the caller's thread. The request and both callbacks
     * then run on a new worker thread.
     */
    fun fetchVodInfo(
        host: String,
        username: String,
        password: String,
        vodId: String,
        onResult: (VodInfo) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val baseUrl = VodSourceConfig.buildXtreamPlayerApi(host)
        val safeUser = username.trim()
        val safePass = password.trim()
        val safeVodId = vodId.trim()
        // A blank id reports the error synchronously on the caller's thread and starts no thread.
        if (safeVodId.isBlank()) {
            onError(IllegalArgumentException("vodId is blank"))
            return
        }

        // Every query value is form-encoded so that characters such as '&' or spaces cannot break
        // the query string.
        val user = safeUser.encodeUrl()
        val pass = safePass.encodeUrl()
        val id = safeVodId.encodeUrl()
        val url = "$baseUrl?username=$user&password=$pass&action=get_vod_info&vod_id=$id"
        // This URL is built only for logging and replaces the password with "***".
        val urlMasked = "$baseUrl?username=${safeUser.encodeUrl()}&password=***&action=get_vod_info&vod_id=${safeVodId.encodeUrl()}"
        Log.d(TAG, "fetchVodInfo(): GET $urlMasked")

        Thread { runVodInfoFetch(url, onResult, onError) }.start()
    }

    /**
     * Works the same way as fetchVodInfo, but uses get_series_info and series_id and hands off to
     * runSeriesInfoFetch.
     */
    fun fetchSeriesInfo(
        host: String,
        username: String,
        password: String,
        seriesId: String,
        onResult: (SeriesInfo) -> Any?,
        onError: (Throwable) -> Any?
    ) {
        val baseUrl = VodSourceConfig.buildXtreamPlayerApi(host)
        val safeUser = username.trim()
        val safePass = password.trim()
        val safeSeriesId = seriesId.trim()
        // A blank id reports the error synchronously on the caller's thread and starts no thread.
        if (safeSeriesId.isBlank()) {
            onError(IllegalArgumentException("seriesId is blank"))
            return
        }

        val user = safeUser.encodeUrl()
        val pass = safePass.encodeUrl()
        val id = safeSeriesId.encodeUrl()
        val url = "$baseUrl?username=$user&password=$pass&action=get_series_info&series_id=$id"
        val urlMasked = "$baseUrl?username=${safeUser.encodeUrl()}&password=***&action=get_series_info&series_id=${safeSeriesId.encodeUrl()}"
        Log.d(TAG, "fetchSeriesInfo(): GET $urlMasked")

        Thread { runSeriesInfoFetch(url, onResult, onError) }.start()
    }

    /**
     * allowedById maps category id to display name in response order. blockedIds holds the ids
     * whose name matched isAdultText.
     */
    data class CategoriesResult(
        val allowedById: Map<String, String>,
        val blockedIds: Set<String>
    )

    /**
     * Runs a blocking request for the given action. Unlike the stream fetches, it returns an empty
     * result on a non-2xx status or a missing body instead of throwing.
     */
    private fun fetchCategories(baseUrl: String, username: String, password: String, action: String): CategoriesResult {
        val user = username.encodeUrl()
        val pass = password.encodeUrl()
        val url = "$baseUrl?username=$user&password=$pass&action=$action"
        val urlMasked = "$baseUrl?username=${username.encodeUrl()}&password=***&action=$action"
        Log.d(TAG, "fetchCategories(): GET $urlMasked")

        val t0 = SystemClock.elapsedRealtime()
        val req = Request.Builder()
            .url(url)
            .get()
            .build()

        client.newCall(req).execute().use { resp ->
            val code = resp.code
            Log.d(TAG, "fetchCategories(): action=$action http=$code ms=${SystemClock.elapsedRealtime() - t0}")
            if (!resp.isSuccessful) return CategoriesResult(emptyMap(), emptySet())

            val body = resp.body ?: return CategoriesResult(emptyMap(), emptySet())
            val allowed = LinkedHashMap<String, String>(512)
            val blocked = LinkedHashSet<String>()
            // The body is streamed rather than loaded whole. A top-level value that is not an
            // array makes beginArray throw, and that exception propagates to fetchCatalog.
            body.charStream().use { reader ->
                val jr = JsonReader(reader)
                jr.beginArray()
                while (jr.hasNext()) {
                    jr.beginObject()
                    var catId = ""
                    var catName = ""

                    while (jr.hasNext()) {
                        // If a field name cannot be read, the reader skips one value and continues
                        // with the same object.
                        val name = try {
                            jr.nextName()
                        } catch (_: Throwable) {
                            skipValueSafely(jr)
                            continue
                        }
                        when (name) {
                            "category_id" -> catId = (nextStringOrNull(jr) ?: "").trim()
                            "category_name" -> catName = (nextStringOrNull(jr) ?: "").trim()
                            else -> skipValueSafely(jr)
                        }
                    }

                    jr.endObject()
                    // Entries with a blank id are ignored. A missing name falls back to the id, so
                    // {"category_id":"7"} is stored as "7" -> "7".
                    if (catId.isNotBlank()) {
                        if (catName.isBlank()) catName = catId
                        // A matching name sends the id to the blocked set instead of the allowed
                        // map. For example, "Filmes +18" contains "+18" and is blocked.
                        if (isAdultText(catName)) {
                            blocked.add(catId)
                        } else {
                            allowed[catId] = catName
                        }
                    }
                }
                jr.endArray()
            }

            Log.d(TAG, "fetchCategories(): action=$action parsed=${allowed.size} blocked=${blocked.size}")
            return CategoriesResult(allowed, blocked)
        }
    }

    /**
     * Keeps only the digits and returns the first four, or "" if there are fewer than four. For
     * example, "2019-05-01" gives "20190501" and then "2019". "abc" gives "".
     */
    private fun extractYearString(value: String?): String {
        val raw = value.orEmpty().filter { it.isDigit() }
        return if (raw.length >= 4) raw.take(4) else ""
    }

    /**
     * Non-numeric or non-positive input returns "". For example, "1609459200" lies in the seconds
     * range and becomes 1609459200000. "12345" is kept as-is and padded to "0000000012345".
     */
    private fun toSortableAddedAtString(value: String?): String {
        val raw = value.orEmpty().trim()
        val numeric = raw.toLongOrNull() ?: return ""
        // Values in seconds are converted to milliseconds.
        val ms = when {
            numeric <= 0L -> 0L
            // Only values of exactly ten digits count as seconds. Shorter or longer values pass
            // through unchanged.
            numeric in 1_000_000_000L..9_999_999_999L -> numeric * 1000L
            else -> numeric
        }
        if (ms <= 0L) return ""
        // Padding to 13 digits makes string order match numeric order for values of up to 13
        // digits.
        return ms.toString().padStart(13, '0')
    }

    /**
     * Throws IllegalStateException on a non-2xx status, which ends the whole catalog run. A
     * missing body returns an empty list.
     */
    private fun fetchVodStreams(
        baseUrl: String,
        username: String,
        password: String,
        categoryTitles: Map<String, String>,
        blockedCategoryIds: Set<String>
    ): List<VodItem> {
        val user = username.encodeUrl()
        val pass = password.encodeUrl()
        val url = "$baseUrl?username=$user&password=$pass&action=get_vod_streams"
        val urlMasked = "$baseUrl?username=${username.encodeUrl()}&password=***&action=get_vod_streams"
        Log.d(TAG, "fetchVodStreams(): GET $urlMasked")

        val t0 = SystemClock.elapsedRealtime()
        val req = Request.Builder()
            .url(url)
            .get()
            .build()

        client.newCall(req).execute().use { resp ->
            val code = resp.code
            Log.d(TAG, "fetchVodStreams(): http=$code ms=${SystemClock.elapsedRealtime() - t0}")
            if (!resp.isSuccessful) error("Xtream get_vod_streams failed ($code)")

            val body = resp.body ?: return emptyList()
            // 16384 sets only the starting capacity. The list still grows past it.
            val movies = ArrayList<VodItem>(16384)
            body.charStream().use { reader ->
                val jr = JsonReader(reader)
                jr.beginArray()
                while (jr.hasNext()) {
                    jr.beginObject()
                    var streamId = ""
                    var name = ""
                    var icon = ""
                    var categoryId = ""
                    var directSource = ""
                    var added = ""
                    var tmdbId: Int? = null
                    var year = ""

                    while (jr.hasNext()) {
                        val k = try {
                            jr.nextName()
                        } catch (_: Throwable) {
                            skipValueSafely(jr)
                            continue
                        }
                        when (k) {
                            "stream_id" -> streamId = (nextStringOrNull(jr) ?: "").trim()
                            "name" -> name = (nextStringOrNull(jr) ?: "").trim()
                            "stream_icon" -> icon = (nextStringOrNull(jr) ?: "").trim()
                            "category_id" -> categoryId = (nextStringOrNull(jr) ?: "").trim()
                            "direct_source" -> directSource = (nextStringOrNull(jr) ?: "").trim()
                            "added_at", "added" -> {
                                if (added.isBlank()) {
                                    added = (nextStringOrNull(jr) ?: "").trim()
                                } else {
                                    skipValueSafely(jr)
                                }
                            }
                            "tmdb_id" -> tmdbId = nextIntOrNull(jr)
                            "year" -> year = (nextStringOrNull(jr) ?: "").trim()
                            "releasedate", "release_date" -> {
                                if (year.isBlank()) {
                                    year = (nextStringOrNull(jr) ?: "").trim()
                                } else {
                                    skipValueSafely(jr)
                                }
                            }
                            else -> skipValueSafely(jr)
                        }
                    }
                    jr.endObject()

                    // The lookup is null when the category is blocked or absent from the allowed
                    // map. Such items get an empty category name and no genres.
                    val catTitle = categoryTitles[categoryId]
                    // Three filters run in order: the blocked category id, then the adult-word
                    // check on the name or category title, then the requirement for a non-blank id
                    // and name.
                    if (blockedCategoryIds.contains(categoryId)) continue
                    if (isAdultText(name) || isAdultText(catTitle)) continue

                    if (streamId.isBlank() || name.isBlank()) continue

                    val yearNorm = extractYearString(year)
                    val addedAtNorm = toSortableAddedAtString(added)

                    // The id is prefixed by type, so stream 42 becomes "xtream-movie-42". "Ano"
                    // holds the four-digit year or "", and "addedAt" holds the padded timestamp or
                    // "".
                    movies.add(
                        VodItem(
                            source = "xtream",
                            type = "movie",
                            id = "xtream-movie-$streamId",
                            title = name,
                            posterUrl = icon.ifBlank { null },
                            tmdbId = tmdbId,
                            extra = hashMapOf<String, Any?>(
                                "xtream_stream_id" to streamId,
                                "xtream_category_id" to categoryId,
                                "xtream_category_name" to (catTitle ?: ""),
                                "genres" to listOfNotNull(catTitle?.takeIf { it.isNotBlank() }),
                                "xtream_direct_source" to directSource,
                                "Ano" to yearNorm,
                                "addedAt" to addedAtNorm
                            )
                        )
                    )
                }
                jr.endArray()
            }

            val sample = movies.firstOrNull()?.let { "id=${it.id} title=${it.title}" } ?: "<none>"
            Log.d(TAG, "fetchVodStreams(): parsed=${movies.size} sample=$sample")
            return movies
        }
    }

    /**
     * Works like fetchVodStreams with the get_series action. It also reads cover, backdrop and
     * plot, and builds ids of the form "xtream-series-<id>".
     */
    private fun fetchSeries(
        baseUrl: String,
        username: String,
        password: String,
        categoryTitles: Map<String, String>,
        blockedCategoryIds: Set<String>
    ): List<VodItem> {
        val user = username.encodeUrl()
        val pass = password.encodeUrl()
        val url = "$baseUrl?username=$user&password=$pass&action=get_series"
        val urlMasked = "$baseUrl?username=${username.encodeUrl()}&password=***&action=get_series"
        Log.d(TAG, "fetchSeries(): GET $urlMasked")

        val t0 = SystemClock.elapsedRealtime()
        val req = Request.Builder()
            .url(url)
            .get()
            .build()

        client.newCall(req).execute().use { resp ->
            val code = resp.code
            Log.d(TAG, "fetchSeries(): http=$code ms=${SystemClock.elapsedRealtime() - t0}")
            if (!resp.isSuccessful) error("Xtream get_series failed ($code)")

            val body = resp.body ?: return emptyList()
            val series = ArrayList<VodItem>(16384)
            body.charStream().use { reader ->
                val jr = JsonReader(reader)
                jr.beginArray()
                while (jr.hasNext()) {
                    jr.beginObject()
                    var seriesId = ""
                    var name = ""
                    var categoryId = ""
                    var cover = ""
                    var backdrop: String? = null
                    var plot: String? = null
                    var added = ""
                    var tmdbId: Int? = null
                    var year = ""

                    while (jr.hasNext()) {
                        val k = try {
                            jr.nextName()
                        } catch (_: Throwable) {
                            skipValueSafely(jr)
                            continue
                        }
                        when (k) {
                            "series_id" -> seriesId = (nextStringOrNull(jr) ?: "").trim()
                            "name" -> name = (nextStringOrNull(jr) ?: "").trim()
                            "cover" -> cover = (nextStringOrNull(jr) ?: "").trim()
                            "category_id" -> categoryId = (nextStringOrNull(jr) ?: "").trim()
                            "backdrop_path" -> backdrop = readBackdropFirstOrNull(jr)
                            "plot" -> {
                                // A blank plot is stored as null, so the overview field is either
                                // text or null.
                                val value = (nextStringOrNull(jr) ?: "").trim()
                                plot = value.ifBlank { null }
                            }
                            "added_at", "added" -> {
                                if (added.isBlank()) {
                                    added = (nextStringOrNull(jr) ?: "").trim()
                                } else {
                                    skipValueSafely(jr)
                                }
                            }
                            "tmdb_id" -> tmdbId = nextIntOrNull(jr)
                            "year" -> year = (nextStringOrNull(jr) ?: "").trim()
                            "releasedate", "release_date", "releaseDate" -> {
                                if (year.isBlank()) {
                                    year = (nextStringOrNull(jr) ?: "").trim()
                                } else {
                                    skipValueSafely(jr)
                                }
                            }
                            else -> skipValueSafely(jr)
                        }
                    }
                    jr.endObject()

                    val catTitle = categoryTitles[categoryId]
                    if (blockedCategoryIds.contains(categoryId)) continue
                    if (isAdultText(name) || isAdultText(catTitle)) continue

                    if (seriesId.isBlank() || name.isBlank()) continue

                    val yearNorm = extractYearString(year)
                    val addedAtNorm = toSortableAddedAtString(added)

                    series.add(
                        VodItem(
                            source = "xtream",
                            type = "series",
                            id = "xtream-series-$seriesId",
                            title = name,
                            posterUrl = cover.ifBlank { null },
                            backdropUrl = backdrop?.ifBlank { null },
                            overview = plot,
                            tmdbId = tmdbId,
                            extra = hashMapOf<String, Any?>(
                                "xtream_series_id" to seriesId,
                                "xtream_category_id" to categoryId,
                                "xtream_category_name" to (catTitle ?: ""),
                                "genres" to listOfNotNull(catTitle?.takeIf { it.isNotBlank() }),
                                "Ano" to yearNorm,
                                "addedAt" to addedAtNorm
                            )
                        )
                    )
                }
                jr.endArray()
            }

            val sample = series.firstOrNull()?.let { "id=${it.id} title=${it.title}" } ?: "<none>"
            Log.d(TAG, "fetchSeries(): parsed=${series.size} sample=$sample")
            return series
        }
    }

    /**
     * Any failure while skipping is swallowed, and the caller keeps reading from wherever the
     * reader stopped.
     */
    private fun skipValueSafely(jr: JsonReader) {
        try {
            jr.skipValue()
        } catch (_: Throwable) {
        }
    }

    /**
     * Numbers are returned as their text and booleans as "true" or "false". Objects and arrays are
     * skipped and give null, as does any reader exception.
     */
    private fun nextStringOrNull(jr: JsonReader): String? {
        return try {
            when (jr.peek()) {
                JsonToken.NULL -> {
                    jr.nextNull()
                    null
                }
                JsonToken.STRING, JsonToken.NUMBER -> jr.nextString()
                JsonToken.BOOLEAN -> jr.nextBoolean().toString()
                else -> {
                    skipValueSafely(jr)
                    null
                }
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Only whole-number text converts. For example, "42" gives 42, while "4.2", "" and null give
     * null.
     */
    private fun nextIntOrNull(jr: JsonReader): Int? {
        val raw = nextStringOrNull(jr).orEmpty().trim()
        if (raw.isBlank()) return null
        return raw.toIntOrNull()
    }

    /**
     * A string or number gives its trimmed text or null. An array gives its first element and
     * skips the rest, so ["a.jpg","b.jpg"] gives "a.jpg". Any other token is skipped and gives
     * null.
     */
    private fun readBackdropFirstOrNull(jr: JsonReader): String? {
        return try {
            when (jr.peek()) {
                JsonToken.NULL -> {
                    jr.nextNull()
                    null
                }
                JsonToken.STRING, JsonToken.NUMBER -> {
                    nextStringOrNull(jr).orEmpty().trim().ifBlank { null }
                }
                JsonToken.BEGIN_ARRAY -> {
                    var first = ""
                    jr.beginArray()
                    if (jr.hasNext()) {
                        // A first element that is an object or array is skipped by
                        // nextStringOrNull and counts as blank.
                        first = nextStringOrNull(jr).orEmpty().trim()
                    }
                    while (jr.hasNext()) {
                        skipValueSafely(jr)
                    }
                    jr.endArray()
                    first.ifBlank { null }
                }
                else -> {
                    skipValueSafely(jr)
                    null
                }
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Uses form encoding, so a space becomes "+" and '@' becomes "%40". If encoding throws, the
     * raw string is returned.
     */
    private fun String.encodeUrl(): String {
        return try {
            URLEncoder.encode(this, "UTF-8")
        } catch (_: Throwable) {
            this
        }
    }

    /**
     * A top-level array is returned as-is. An object is searched for an array under "data",
     * "items", then "results". Anything else gives an empty array. Invalid JSON throws from
     * parseString.
     */
    private fun parseAsArray(body: String): JsonArray {
        val json = JsonParser.parseString(body)
        if (json.isJsonArray) return json.asJsonArray

        // An object is accepted if it wraps the array under one of these keys.
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            val keys = listOf("data", "items", "results")
            for (key in keys) {
                if (obj.has(key) && obj.get(key).isJsonArray) {
                    return obj.getAsJsonArray(key)
                }
            }
        }

        return JsonArray()
    }

    /**
     * Missing and null keys give "". Numbers come back as text. An object or array value makes
     * asString throw, which also gives "".
     */
    private fun optString(obj: JsonObject, key: String): String {
        return try {
            if (!obj.has(key) || obj.get(key).isJsonNull) return ""
            obj.get(key).asString
        } catch (_: Throwable) {
            ""
        }
    }

    /**
     * Accepts JSON numbers and numeric strings, so 3 and "3" both give 3. Any other type, or a
     * string such as "3a", gives null.
     */
    private fun optIntOrNull(obj: JsonObject, key: String): Int? {
        return try {
            if (!obj.has(key) || obj.get(key).isJsonNull) return null
            val el = obj.get(key)
            when {
                el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> el.asInt
                el.isJsonPrimitive && el.asJsonPrimitive.isString -> el.asString.toIntOrNull()
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Accepts JSON numbers and numeric strings, so "7.5" gives 7.5. Anything unparsable gives
     * null, which lets the callers' ?: chains try the next key.
     */
    private fun optDoubleOrNull(obj: JsonObject, key: String): Double? {
        return try {
            if (!obj.has(key) || obj.get(key).isJsonNull) return null
            val el = obj.get(key)
            when {
                el.isJsonPrimitive && el.asJsonPrimitive.isNumber -> el.asDouble
                el.isJsonPrimitive && el.asJsonPrimitive.isString -> el.asString.toDoubleOrNull()
                else -> null
            }
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Null or blank input is never blocked. Otherwise the trimmed, lowercased text is tested
     * against each hint.
     */
    private fun isAdultText(value: String?): Boolean {
        val normalized = value.orEmpty().trim().lowercase()
        if (normalized.isBlank()) return false
        val blockedHints = listOf(
            "adult", "xxx", "porn", "porno", "pornografia", "sex", "sexy",
            "erotic", "erotico", "erótico", "18+", "+18", "hentai",
            "onlyfans", "playboy", "camgirl", "cam girl", "escort"
        )
        // This is a substring test, so "Top XXX Collection" matches "xxx" after lowercasing.
        return blockedHints.any { normalized.contains(it) }
    }
}
