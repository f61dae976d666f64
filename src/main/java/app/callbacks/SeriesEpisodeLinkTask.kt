/*
 * Runs when an episode is picked, with available saying whether it can be played. If it can, the
 * task marks the episode as available for its season, refreshes the episode list and builds the
 * play URL from the item's viewing link. It then shows an interstitial ad whose completion
 * callback, EpisodePlayCallback, starts playback with that URL. Otherwise it only shows a "not yet
 * available" toast.
 */
package app.callbacks

import android.util.Log
import android.widget.Toast
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import app.ads2.InterstitialAdManager
import app.ads2.TokenManager

class SeriesEpisodeLinkTask(
    val available: Boolean,
    val activity: DetalhesSeriesActivity,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val item: ContentItem,
) : Runnable {

    override fun run() {
        var urlResolvida: String
        if (available) {
            val availabilityBySeason = activity.availabilityBySeason
            val season = seasonNumber
            // The season's set gains this episode, and a season not yet in the map starts from an
            // empty set. Adding an episode already present changes nothing because it is a Set.
            val newSet = availabilityBySeason.getOrElse(season) {
                emptySet()
            } + episodeNumber
            availabilityBySeason[season] = newSet
            // availableEpisodes gets the same set before updateEpisodes runs, so the episode
            // adapter sees the new entry.
            activity.availableEpisodes = newSet
            activity.updateEpisodes(season, activity.episodeAdapter)
            val viewingLink = item.viewingLink
            // A null viewing link becomes an empty string, so neither pattern matches and the
            // fallback URL is built.
            val baseLink = viewingLink ?: ""
            val linkTvPlayUrl = Regex("episodes\\.streamproxy\\.example/serie/proxy\\.php\\?id=(\\d+)")
                .find(input = baseLink)
            val episode = episodeNumber
            // For a proxy link ending in "proxy.php?id=123", season 2 and episode 5 give
            // "...proxy.php?id=123-2-5".
            val url = if (linkTvPlayUrl != null) {
                val id = linkTvPlayUrl.groupValues[1]
                ("https://episodes.streamproxy.example/serie/proxy.php?id=" + id + "-" + season + "-" + episode)
                    .also { link ->
                        Log.d(
                            "PlayflixToken",
                            "buildSerieEpisodePlayLink (tvplay) baseLink: " + viewingLink +
                                ", id extraído: " + id + ", url: " + link
                        )
                    }
            } else {
                // Otherwise the series id comes from a "/tv/<digits>" segment of the link, then
                // from the tmdbId of the intent's content_item extra, and last from an empty
                // string. For example, id 456, season 2 and episode 5 give ".../tv/456/2/5.mp4".
                val seasonIdMatch = Regex("/tv/(\\d+)").find(input = baseLink)
                val idSerie = seasonIdMatch?.groupValues?.get(1)
                    ?: (activity.intent.getSerializableExtra("content_item") as? ContentItem)?.tmdbId?.toString()
                    ?: ""
                val originalUrl = "https://cdn2.media-host.example/tv/" + idSerie + "/" + season + "/" + episode + ".mp4"
                Log.d("PlayflixToken", "generatePlayflixUrl originalUrl: " + originalUrl)

                // The URL is returned unchanged unless it contains "playflix.fun".
                if (!originalUrl.contains("playflix.fun", false)) {
                    originalUrl
                } else {
                    val secret = TokenManager.getInstance(activity)
                        .getPrefs()
                        .getString("playflix_secret", null)
                        ?: ""

                    // Signs the URL with the timestamp and a hash of timestamp plus stored secret
                    val timestamp = (System.currentTimeMillis() / 1000).toString()
                    val token = timestamp + secret
                    var hashInt = 0
                    for (i in token.indices) {
                        hashInt = ((hashInt shl 5) - hashInt) + token[i].code
                    }

                    var altHash = 5381
                    for (i in token.indices) {
                        altHash = (altHash shl 5) + altHash xor token[i].code
                    }

                    val signaturePrefix = Math.abs(hashInt xor altHash).toString(16)
                    val signatureSuffix = token.mapIndexed { idx, ch ->
                        val code = (ch.code * (idx + 1)) % 255
                        code.toString(16).padStart(2, '0')
                    }
                    val signature = (signaturePrefix + signatureSuffix.joinToString("")).let { sig ->
                        if (sig.length > 32) sig.substring(0, 32) else sig
                    }

                    (timestamp + signature).let { tail ->
                        if (originalUrl.contains("?", false)) {
                            originalUrl + "&" + tail
                        } else {
                            originalUrl + "?" + tail
                        }
                    }
                }.also { urlGerada ->
                    Log.d(
                        "PlayflixToken",
                        "buildSerieEpisodePlayLink baseLink: " + viewingLink +
                            ", id extraído: " + idSerie + ", url: " + originalUrl +
                            ", secureUrl: " + urlGerada
                    )
                }
            }
            // The resolved URL is captured here so the ad callback plays exactly this link.
            urlResolvida = url

            // Playback starts only from onFinished, so it runs after the ad step.
            // activity.resolved is passed as the premium flag.
            InterstitialAdManager.getInstance(activity).showAdIfAvailable(
                activity = activity,
                premium = activity.resolved,
                onFinished = EpisodePlayCallback(
                    activity = activity,
                    streamUrl = urlResolvida,
                    seasonNumber = season,
                    episodeNumber = episode,
                ),
            )
        } else {
            // Nothing is recorded and no ad is shown when the episode is unavailable.
            Toast.makeText(activity, "Ainda não disponível", Toast.LENGTH_SHORT).show()
        }
    }
}
