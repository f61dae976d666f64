/*
 * Makes one blocking GET on whatever thread runs it, then parses the body into a JSONObject. The
 * kind picks which parser builds the callback's arguments. Network, status and JSON errors all
 * leave a null object, and both parsers read null as an empty array, so the callback is still
 * called.
 */
package ui

import app.callbacks.SeasonInfo
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/**
 * Fetches a TMDB url off the main thread and hands the parsed result to the callback:
 * kind 28 credits -> cast list of (name, photo URL) pairs; kind 27 series details -> (seasons, overview).
 * A failed request delivers empty results.
 */
class HttpFetchTask(@JvmField val kind: Int, @JvmField val url: String, @JvmField val callback: Any) : Runnable {
    override fun run() {
        val json = try {
            val conn = URL(url).openConnection() as HttpURLConnection
            conn.connectTimeout = 15000
            conn.readTimeout = 15000
            try {
                // Only a 2xx status is parsed; any other status gives null, and the finally
                // disconnects in both cases.
                if (conn.responseCode in 200..299) JSONObject(conn.inputStream.bufferedReader().use { it.readText() }) else null
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            null
        }
        @Suppress("UNCHECKED_CAST")
        when (kind) {
            28 -> {
                val cast = ArrayList<Pair<String, String?>>()
                val arr = json?.optJSONArray("cast")
                // Only indices 0 to 19 are read: 35 entries give 20 pairs. A non-object entry is
                // skipped but still uses up one of the 20 slots.
                if (arr != null) for (i in 0 until minOf(arr.length(), 20)) {
                    val c = arr.optJSONObject(i) ?: continue
                    val photo = c.optString("profile_path").takeIf { it.isNotBlank() && it != "null" }
                        ?.let { "https://image.tmdb.org/t/p/w185$it" }
                    cast.add(Pair(c.optString("name"), photo))
                }
                (callback as (Any?) -> Any?)(cast)
            }
            else -> {
                val seasons = ArrayList<SeasonInfo>()
                val arr = json?.optJSONArray("seasons")
                if (arr != null) for (i in 0 until arr.length()) {
                    val s = arr.optJSONObject(i) ?: continue
                    // An entry without season_number gets -1 and is dropped, while season 0 is
                    // kept. A blank name falls back, so {season_number: 0} gives (0, "Temporada
                    // 0").
                    val n = s.optInt("season_number", -1)
                    if (n >= 0) seasons.add(SeasonInfo(n, s.optString("name").ifBlank { "Temporada $n" }))
                }
                (callback as (Any?, Any?) -> Any?)(seasons, json?.optString("overview") ?: "")
            }
        }
    }
}
