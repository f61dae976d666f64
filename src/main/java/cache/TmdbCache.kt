package cache

import android.os.Handler
import android.os.Looper
import app.callbacks.EpisodeInfo
import app.callbacks.SeasonInfo
import app.genres.TmdbApi
import org.json.JSONObject

/**
 * TMDB reads of the series details screen, through TmdbApi's disk cache; results are delivered on
 * the main thread.
 */
object TmdbCache {
    private const val API_KEY = "YOUR_TMDB_API_KEY"
    private const val BASE_URL = "https://api.themoviedb.org/3"
    private const val TTL_MS = 6 * 60 * 60 * 1000L
    private val main = Handler(Looper.getMainLooper())

    private fun typePath(type: String) = if (type == "movie") "movie" else "tv"

    private fun image(path: String?, size: String): String? =
        path?.takeIf { it.isNotBlank() && it != "null" }?.let { if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/$size$it" }

    private fun details(tmdbId: Int, type: String): JSONObject? =
        TmdbApi.fetchCached(TTL_MS, "$BASE_URL/${typePath(type)}/$tmdbId?api_key=$API_KEY&language=pt-BR")
            ?.let { try { JSONObject(it) } catch (e: Exception) { null } }

    /** The backdrop image URL (w780); nothing is delivered when there is none. */
    fun fetchContent(tmdbId: Int, type: String, callback: (String?) -> Any?) {
        Thread {
            val url = image(details(tmdbId, type)?.optString("backdrop_path"), "w780")
            if (url != null) main.post { callback(url) }
        }.start()
    }

    /** The poster image URL (w500); nothing is delivered when there is none. */
    fun fetchContentExtras(tmdbId: Int, type: String, callback: (String?) -> Any?) {
        Thread {
            val url = image(details(tmdbId, type)?.optString("poster_path"), "w500")
            if (url != null) main.post { callback(url) }
        }.start()
    }

    /** Seasons (number and name), title, overview, first-air year and rating of a series. */
    fun fetchSeries(tmdbId: Int, callback: (List<SeasonInfo>, String?, String?, String?, Double?) -> Unit) {
        Thread {
            val json = details(tmdbId, "tv")
            val seasons = ArrayList<SeasonInfo>()
            val arr = json?.optJSONArray("seasons")
            if (arr != null) for (i in 0 until arr.length()) {
                val s = arr.optJSONObject(i) ?: continue
                val n = s.optInt("season_number", -1)
                if (n >= 0) seasons.add(SeasonInfo(n, s.optString("name").ifBlank { "Temporada $n" }))
            }
            val title = json?.optString("name")?.takeIf { it.isNotBlank() }
            val overview = json?.optString("overview")?.takeIf { it.isNotBlank() }
            val year = json?.optString("first_air_date")?.takeIf { it.length >= 4 }?.substring(0, 4)
            val rating = if (json != null && json.has("vote_average") && !json.isNull("vote_average")) json.optDouble("vote_average") else null
            main.post { callback(seasons, title, overview, year, rating) }
        }.start()
    }

    /** The episodes of one season. */
    fun fetchSeason(tmdbId: Int, season: Int, callback: (List<EpisodeInfo>) -> Unit) {
        TmdbApi.fetchSeasonEpisodes(tmdbId, season, callback)
    }
}
