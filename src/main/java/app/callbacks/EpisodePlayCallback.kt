package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity

/**
 * Runs after the interstitial gate of an episode whose play link was built on the device: opens
 * the player for that season and episode with the resolved stream URL.
 */
class EpisodePlayCallback(
    @JvmField val activity: DetalhesSeriesActivity,
    @JvmField val streamUrl: String,
    @JvmField val seasonNumber: Int,
    @JvmField val episodeNumber: Int,
) : () -> Unit {

    override fun invoke() {
        activity.openPlayer(seasonNumber, episodeNumber, streamUrl)
    }
}
