/*
 * Runs one TMDB request through TmdbApi.fetchCached on whichever thread executes it, and calls the
 * callback on that same thread. The kind picks the parsing: 0 builds a list of EpisodeInfo from a
 * season's episodes, 1 reads the backdrop path, 2 collects the ids of a results list, and any
 * other value reads the poster path. A missing body or a thrown exception is reported as an empty
 * list for kind 0 and as null for the others.
 */
package app.genres

import org.json.JSONObject
import app.callbacks.EpisodeInfo

/**
 * Freshness window of 24 × 3,600,000 ms; a cached body older than this is fetched again.
 */
private const val ONE_DAY_MS = 86_400_000L
/**
 * Six hours (6 × 3,600,000 ms), used only by the results-id kind.
 */
private const val SIX_HOURS_MS = 21_600_000L

class FetchTask(val kind: Int, val url: String, val callback: (Any?) -> Unit) : Runnable {
    override fun run() {
        when (kind) {
            0 -> { // season episodes
                // Shared fallback, so kind 0 hands back a list rather than null when the body is
                // missing or parsing throws.
                val episodes: List<EpisodeInfo> = emptyList()
                try {
                    val body = TmdbApi.fetchCached(ONE_DAY_MS, url)
                    if (body != null) {
                        val arr = JSONObject(body).optJSONArray("episodes")
                        val parsed = mutableListOf<EpisodeInfo>()
                        if (arr != null) {
                            for (i in 0 until arr.length()) {
                                val ep = arr.getJSONObject(i)
                                // An episode without a number gets 0, and its default name then
                                // becomes "Episódio 0".
                                val num = ep.optInt("episode_number", 0)
                                parsed.add(EpisodeInfo(
                                    num,
                                    ep.optString("name", "Episódio $num"),
                                    ep.optString("overview", null),
                                    ep.optString("still_path", null)
                                ))
                            }
                        }
                        callback(parsed)
                    } else {
                        callback(episodes)
                    }
                } catch (e: Exception) {
                    callback(episodes)
                }
            }
            1 -> { // backdropPath
                try {
                    val body = TmdbApi.fetchCached(ONE_DAY_MS, url)
                    if (body != null) {
                        callback(JSONObject(body).optString("backdrop_path", null))
                    } else {
                        callback(null)
                    }
                } catch (e: Exception) {
                    callback(null)
                }
            }
            2 -> { // result ids
                try {
                    val body = TmdbApi.fetchCached(SIX_HOURS_MS, url)
                    if (body != null) {
                        // Unlike kind 0, a missing "results" array or any entry without an integer
                        // id throws here, so the whole result becomes null.
                        val results = JSONObject(body).getJSONArray("results")
                        val movies = ArrayList<Int>()
                        for (i in 0 until results.length()) {
                            movies.add(results.getJSONObject(i).getInt("id"))
                        }
                        callback(movies)
                    } else {
                        callback(null)
                    }
                } catch (e: Exception) {
                    callback(null)
                }
            }
            else -> { // posterPath
                try {
                    val body = TmdbApi.fetchCached(ONE_DAY_MS, url)
                    if (body != null) {
                        callback(JSONObject(body).optString("poster_path", null))
                    } else {
                        callback(null)
                    }
                } catch (e: Exception) {
                    callback(null)
                }
            }
        }
    }
}
