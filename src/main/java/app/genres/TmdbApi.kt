package app.genres

import android.app.Application
import android.util.Log
import app.ads2.LazyHolder
import java.io.File
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import android.os.Handler
import android.os.Looper
import app.callbacks.EpisodeInfo
import java.util.Collections

object TmdbApi {
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    private const val BASE_URL = "https://api.themoviedb.org/3"

    val movieCache = mutableMapOf<Any?, Any?>()

    // Cache para detalhes (chave: Pair(id, tipo))
    val detailCache: MutableMap<Pair<Int, String>, Any?> = Collections.synchronizedMap(mutableMapOf())

    /**
     * One shared client so every request reuses its connection pool.
     */
    val httpClient = OkHttpClient()

    fun fetchPopular(callback: (Any?) -> Unit) {
        Thread { fetchTrendingIds("$BASE_URL/movie/popular?api_key=$API_KEY&language=pt-BR", callback) }.start()
    }

    fun fetchNowPlaying(callback: (Any?) -> Unit) {
        Thread { fetchTrendingIds("$BASE_URL/movie/now_playing?api_key=$API_KEY&language=pt-BR", callback) }.start()
    }

    fun fetchSeasonEpisodes(tmdbId: Int, seasonNumber: Int, callback: (List<EpisodeInfo>) -> Unit) {
        val url = "$BASE_URL/tv/$tmdbId/season/$seasonNumber?api_key=$API_KEY&language=pt-BR"
        // Generic types are erased at runtime, so this cast compiles; kind 0 passes a
        // List<EpisodeInfo>.
        @Suppress("UNCHECKED_CAST")
        Thread(FetchTask(0, url, callback as (Any?) -> Unit)).start()
    }

    fun fetchBackdropPath(tmdbId: Int, type: String, callback: (String?) -> Unit) {
        val isMovie = type == "movie"
        val title = if (isMovie) "movie/$tmdbId" else "tv/$tmdbId"
        val url = "$BASE_URL/$title?api_key=$API_KEY&language=pt-BR"
        @Suppress("UNCHECKED_CAST")
        Thread(FetchTask(1, url, callback as (Any?) -> Unit)).start()
    }

    fun fetchPosterPath(tmdbId: Int, type: String, callback: (String?) -> Any?) {
        val isMovie = type == "movie"
        val url = if (isMovie) {
            "$BASE_URL/movie/$tmdbId?api_key=$API_KEY&language=pt-BR"
        } else {
            "$BASE_URL/tv/$tmdbId?api_key=$API_KEY&language=pt-BR"
        }
        @Suppress("UNCHECKED_CAST")
        Thread(FetchTask(3, url, callback as (Any?) -> Unit)).start()
    }

    fun fetchMovieDetails(tmdbId: Int, callback: (String?, String?, String?, String?, String?, String?) -> Unit) {
        val endpoint = "/movie/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread {
            val d = loadMovieDetails(url)
            postMain { callback(d?.posterPath, d?.backdropPath, d?.title, d?.overview, d?.voteAverage?.toString(), d?.releaseDate) }
        }.start()
    }

    /** Film details as one object; null when TMDB gave nothing. Called on the main thread. */
    fun fetchMovieDetails(tmdbId: Int, callback: (MovieDetails?) -> Unit) {
        val url = "$BASE_URL/movie/$tmdbId?api_key=$API_KEY&language=pt-BR"
        Thread {
            val d = loadMovieDetails(url)
            postMain { callback(d) }
        }.start()
    }

    fun fetchTvDetails(tmdbId: Int, callback: (TvDetails?) -> Unit) {
        val endpoint = "/tv/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread {
            val d = loadTvDetails(url)
            postMain { callback(d) }
        }.start()
    }

    /** Genre id to name for films; the callback runs on a worker thread (an empty map on failure). */
    fun fetchMovieGenres(callback: (Map<Int, String>) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        Thread(GenreLoader(callback as (Any?) -> Unit, 1)).start()
    }

    /** Genre id to name for series; the callback runs on a worker thread (an empty map on failure). */
    fun fetchTvGenres(callback: (Map<Int, String>) -> Unit) {
        @Suppress("UNCHECKED_CAST")
        Thread(GenreLoader(callback as (Any?) -> Unit, 0)).start()
    }

    /**
     * Blocking: reads a TMDB list [url] (cached for a day) and hands its results' ids to
     * [callback], or null when nothing could be read. Call it off the main thread.
     */
    fun fetchTrendingIds(url: String, callback: (List<Int>?) -> Unit) {
        val ids = loadJson(url)?.optJSONArray("results")?.let { results ->
            (0 until results.length()).mapNotNull { i -> results.optJSONObject(i)?.optInt("id", -1)?.takeIf { it > 0 } }
        }
        callback(ids)
    }

    /** Series details (genre names, name, overview, poster path, rating), on the main thread; all null when TMDB gave nothing. */
    fun fetchSeriesDetails(tmdbId: Int, callback: (List<*>?, String?, String?, String?, Double?) -> Unit) {
        val url = "$BASE_URL/tv/$tmdbId?api_key=$API_KEY&language=pt-BR"
        Thread {
            val json = loadJson(url)
            val genres = json?.optJSONArray("genres")?.let { arr ->
                (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.text("name") }
            }
            val d = json?.let {
                TvDetails(it.text("name"), it.text("overview"), it.text("poster_path"), it.text("backdrop_path"), it.text("first_air_date"), it.rating())
            }
            postMain { callback(genres, d?.name, d?.overview, d?.posterPath, d?.voteAverage) }
        }.start()
    }

    /** Poster URLs are this base plus TMDB's relative poster path. */
    const val baseImageUrl = "https://image.tmdb.org/t/p/w500"

    /** Genre names per (tmdbId, type), filled by [requestGenres]. */
    val genreCache = mutableMapOf<Pair<Int, String>, List<String>>()

    private const val DETAILS_TTL_MS = 86_400_000L

    data class MovieDetails(
        val title: String?,
        val overview: String?,
        val posterPath: String?,
        val backdropPath: String?,
        val releaseDate: String?,
        val voteAverage: Double?
    ) {
        val description: String? get() = overview
        val dateText: String? get() = releaseDate
    }

    data class TvDetails(
        val name: String?,
        val overview: String?,
        val posterPath: String?,
        val backdropPath: String?,
        val firstAirDate: String?,
        val voteAverage: Double?
    )

    private fun postMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    private fun loadJson(url: String): JSONObject? =
        fetchCached(DETAILS_TTL_MS, url)?.let { body -> try { JSONObject(body) } catch (e: Exception) { null } }

    private fun JSONObject.text(name: String): String? = if (isNull(name)) null else optString(name).takeIf { it.isNotEmpty() }

    private fun JSONObject.rating(): Double? = if (has("vote_average") && !isNull("vote_average")) optDouble("vote_average") else null

    private fun loadMovieDetails(url: String): MovieDetails? = loadJson(url)?.let {
        MovieDetails(it.text("title"), it.text("overview"), it.text("poster_path"), it.text("backdrop_path"), it.text("release_date"), it.rating())
    }

    private fun loadTvDetails(url: String): TvDetails? = loadJson(url)?.let {
        TvDetails(it.text("name"), it.text("overview"), it.text("poster_path"), it.text("backdrop_path"), it.text("first_air_date"), it.rating())
    }

    /** Reads the genre names of one title (blocking) and caches them; the callback gets them, or an empty list. */
    fun requestGenres(url: String, key: Pair<Int, String>, callback: (Any?) -> Unit) {
        val names = ArrayList<String>()
        val json = loadJson(url)
        val genres = json?.optJSONArray("genres")
        if (genres != null) {
            for (i in 0 until genres.length()) {
                genres.optJSONObject(i)?.text("name")?.let { names.add(it) }
            }
            genreCache[key] = names
        }
        callback(names)
    }

    fun fetchDetailsCached(tmdbId: Int, type: String, callback: (MovieDetails?) -> Any?) {
        // Any casing of "series" maps to "tv", so "Series" and "tv" share one cache key.
        val normalizedType = type.lowercase().let { if (it == "series") "tv" else it }
        val key = tmdbId to normalizedType

        // containsKey tells a stored null apart from an absent key, so a cached null is returned
        // without refetching.
        val cached = synchronized(detailCache) { if (detailCache.containsKey(key)) listOf(detailCache[key]) else null }
        if (cached != null) {
            callback(cached[0] as MovieDetails?)
            return
        }

        // Decide endpoint: Movie vs TV
        val endpoint = if (normalizedType == "movie" || normalizedType == "filme") "/movie/" else "/tv/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread {
            // Series details are read into the same shape: name as title, first air date as release date.
            val d = if (endpoint == "/movie/") loadMovieDetails(url) else loadTvDetails(url)?.let {
                MovieDetails(it.name, it.overview, it.posterPath, it.backdropPath, it.firstAirDate, it.voteAverage)
            }
            detailCache[key] = d
            postMain { callback(d) }
        }.start()
    }

    /**
     * Blocking disk and network I/O; call it off the main thread. Returns null on a network error
     * or non-2xx response.
     */
    fun fetchCached(ttlMs: Long, urlKey: String): String? {
        val ctx = LazyHolder.application.value as Application
        val cacheDir = File(ctx.filesDir, "tmdb_cache").apply { if (!exists()) mkdirs() }

        // chave para o log sem a query, que leva a chave da API
        val logKey = urlKey.substringBefore('?')

        // chave segura (nome de arquivo)
        val fileName = MessageDigest.getInstance("MD5")
            .digest(urlKey.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) } + ".json"

        val cacheFile = File(cacheDir, fileName)

        // 1) TENTA CACHE PRIMEIRO
        if (cacheFile.exists()) {
            try {
                val raw = cacheFile.readText(Charsets.UTF_8)
                val wrapper = JSONObject(raw)
                val ts = wrapper.optLong("savedAt", 0L)

                // A missing savedAt reads as 0 and is always stale. Example: ttl 86_400_000, saved
                // 3 hours ago, age 10_800_000, so it is fresh.
                val fresh = (System.currentTimeMillis() - ts) <= ttlMs
                if (fresh) {
                    Log.d("TmdbCache", "HIT (cache) ttlMs=$ttlMs key=$logKey")
                    // A fresh wrapper without "body" returns null and skips the network.
                    return if (wrapper.has("body")) wrapper.getString("body") else null
                } else {
                    Log.d("TmdbCache", "STALE (expired) key=$logKey -> refetch")
                }
            } catch (e: Exception) {
                // se cache estiver corrompido, segue para rede
                Log.d("TmdbCache", "READ_ERROR key=$logKey -> refetch")
            }
        }

        // 2) NÃO TEM CACHE VÁLIDO -> CHAMA API
        Log.d("TmdbCache", "MISS (api) key=$logKey")

        val body: String? = try {
            val req = Request.Builder().url(urlKey).build()
            // use closes the response. A non-2xx status gives null, which is never cached, so the
            // next call asks again.
            httpClient.newCall(req).execute().use { res ->
                if (res.isSuccessful) res.body?.string() else null
            }
        } catch (e: Exception) {
            null
        }

        // 3) SALVA NO CACHE (se veio body)
        if (body != null) {
            try {
                val wrapper = org.json.JSONObject().apply {
                    put("savedAt", System.currentTimeMillis())
                    put("body", body)
                }
                // Overwrites a stale file. A failed write is ignored and the body is still
                // returned.
                cacheFile.writeText(wrapper.toString(), Charsets.UTF_8)
                Log.d("TmdbCache", "SAVED key=$logKey")
            } catch (e: Exception) {
                // falha de cache não deve quebrar o fluxo
            }
        }

        // A stale file is not used as a fallback; a failed refetch returns null.
        return body
    }

}
