package app.genres

import android.app.Application
import android.util.Log
import app.ads2.LazyHolder
import java.io.File
import java.security.MessageDigest
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import qc.s_2
import qc.t_2
import app.callbacks.EpisodeInfo
import app.callbacks.TaskRunnable2
import ui.UiRunnable2

object TmdbApi {
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    private const val BASE_URL = "https://api.themoviedb.org/3"

    val movieCache = mutableMapOf<Any?, Any?>()

    // Cache para detalhes (chave: Pair(id, tipo))
    val detailCache = mutableMapOf<Pair<Int, String>, Any?>()

    /**
     * One shared client so every request reuses its connection pool.
     */
    val httpClient = OkHttpClient()

    fun fetchPopular(callback: (Any?) -> Unit) {
        Thread(GenreLoader(callback, 1)).start()
    }

    fun fetchNowPlaying(callback: (Any?) -> Unit) {
        Thread(GenreLoader(callback, 0)).start()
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

    fun fetchPosterPath(tmdbId: Int, type: String, callback: (String?) -> Unit) {
        val isMovie = type == "movie"
        val url = if (isMovie) {
            "$BASE_URL/movie/$tmdbId?api_key=$API_KEY&language=pt-BR"
        } else {
            "$BASE_URL/tv/$tmdbId?api_key=$API_KEY&language=pt-BR"
        }
        @Suppress("UNCHECKED_CAST")
        Thread(FetchTask(3, url, callback as (Any?) -> Unit)).start()
    }

    fun fetchMovieDetails(tmdbId: Int, callback: t_2) {
        val endpoint = "/movie/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread(UiRunnable2(25, url, callback)).start()
    }

    fun fetchTvDetails(tmdbId: Int, callback: s_2) {
        val endpoint = "/tv/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread(UiRunnable2(26, url, callback)).start()
    }

    fun fetchDetailsCached(tmdbId: Int, type: String, callback: (Any?) -> Unit) {
        // Any casing of "series" maps to "tv", so "Series" and "tv" share one cache key.
        val normalizedType = type.lowercase().let { if (it == "series") "tv" else it }
        val key = tmdbId to normalizedType

        // containsKey tells a stored null apart from an absent key, so a cached null is returned
        // without refetching.
        if (detailCache.containsKey(key)) {
            callback(detailCache[key])
            return
        }

        // Decide endpoint: Movie vs TV
        val endpoint = if (normalizedType == "movie" || normalizedType == "filme") "/movie/" else "/tv/"
        val url = "$BASE_URL$endpoint$tmdbId?api_key=$API_KEY&language=pt-BR"

        Thread(TaskRunnable2(url, normalizedType, key, callback)).start()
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
