/*
 * Finds the episode after a given one from a series-info object and reports it through a
 * three-argument callback. With kind 0 it searches the SeriesInfo directly and calls onResult with
 * the stream URL, season and episode number, then returns Unit. Any other kind delegates to
 * TvPlayerActivity.resolveNextEpisode and returns its result.
 */
package app.callbacks

import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.TvPlayerActivity

class SeriesEpisodeLookup(
    private val onResult: (String?, Int, Int) -> Unit,
    private val season: Int,
    private val host: String,
    private val username: String,
    private val password: String,
    private val episode: Int,
    private val kind: Int
) : (Any?) -> Any? {

    override fun invoke(info: Any?): Any? {
        when (kind) {
            0 -> {
            val info = info as XtreamVodSource.SeriesInfo
            val seasonEpisodes = info.episodesBySeason[season].orEmpty()
            // The target is episode + 1 in the same season; a season absent from the map yields an
            // empty list and goes to the fallback.
            val targetEpisode = seasonEpisodes.firstOrNull { it.episode == episode + 1 }
            val result = when {
                targetEpisode != null -> {
                    // A blank or missing container extension becomes mp4, and the URL joins the
                    // normalized host, series, username, password and the episode id.
                    val ext = targetEpisode.containerExtension.orEmpty().trim().ifBlank { "mp4" }
                    val baseUrl = VodSourceConfig.normalizeHost(host)
                    val url = "$baseUrl/series/$username/$password/${targetEpisode.id}.$ext"
                    Triple(url, season, episode + 1)
                }
                else -> {
                    // No next episode in this season: fall back to the first episode of the next season
                    val nextSeason = season + 1
                    // Example: season 2, episode 5 with no episode 6 picks season 3's
                    // lowest-numbered episode; if season 3 has none, onResult gets null, 0, 0.
                    val firstNext = info.episodesBySeason[nextSeason].orEmpty()
                        .minByOrNull { it.episode }
                    if (firstNext != null) {
                        val ext = firstNext.containerExtension.orEmpty().trim().ifBlank { "mp4" }
                        val baseUrl = VodSourceConfig.normalizeHost(host)
                        val url = "$baseUrl/series/$username/$password/${firstNext.id}.$ext"
                        Triple(url, nextSeason, firstNext.episode)
                    } else {
                        Triple(null, 0, 0)
                    }
                }
            }
            onResult.invoke(result.first, result.second, result.third)
        }
            else -> return TvPlayerActivity.resolveNextEpisode(onResult, season, host, username, password, episode, info as XtreamVodSource.SeriesInfo)
        }
        return Unit
    }
}
