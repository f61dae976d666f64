/*
 * Starts playback of one series episode, and the constructor used fixes the route by setting the
 * mode. Mode 0 plays a ready link through SeriesActionInvoker. Mode 1 builds a proxy link from the
 * content item's viewing link or, when the link has no proxy id, asks TokenManager for a signed
 * URL. Ready links run at once when autoplay or skipDialog is set, and otherwise only after
 * InterstitialAdManager's gatePlay calls back through DispatchingInvoker.
 */
package app.callbacks

import android.util.Log
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import java.io.Serializable
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref

// Play action for series episodes: plays right away or after an interstitial ad; for content items
// it either builds the proxy link or requests a signed URL first
class SeriesPlayAction : () -> Unit {
    val mode: Int
    /**
     * This shared holder is read at invoke time, so a season set after construction is still used.
     */
    val seasonRef: Ref.ObjectRef<Int?>
    val episode: EpisodeInfo
    /**
     * Holds a String link in mode 0 and a ContentItem in mode 1, and invoke casts it back
     * according to the mode.
     */
    val payload: Serializable
    val autoPlay: Boolean
    val skipDialog: Boolean
    val activity: DetalhesSeriesActivity
    val progressDialog: LoadingDialog

    // Mode 0: plays the given link
    constructor(
        autoPlay: Boolean,
        skipDialog: Boolean,
        activity: DetalhesSeriesActivity,
        progressDialog: LoadingDialog,
        link: String,
        seasonRef: Ref.ObjectRef<Int?>,
        episode: EpisodeInfo,
    ) {
        mode = 0
        this.autoPlay = autoPlay
        this.skipDialog = skipDialog
        this.activity = activity
        this.progressDialog = progressDialog
        this.payload = link
        this.seasonRef = seasonRef
        this.episode = episode
    }

    // Mode 1: plays an episode of the given content item
    constructor(
        seasonRef: Ref.ObjectRef<Int?>,
        episode: EpisodeInfo,
        item: ContentItem,
        autoPlay: Boolean,
        skipDialog: Boolean,
        activity: DetalhesSeriesActivity,
        progressDialog: LoadingDialog,
    ) {
        mode = 1
        this.seasonRef = seasonRef
        this.episode = episode
        this.payload = item
        this.autoPlay = autoPlay
        this.skipDialog = skipDialog
        this.activity = activity
        this.progressDialog = progressDialog
    }

    override fun invoke() {
        val adManagerProvider = InterstitialAdManager.Companion
        when (mode) {
            0 -> {
                val link = payload as String

                // A null season becomes 0 here, while mode 1 requires a non-null season.
                val onSuccess = SeriesActionInvoker(progressDialog, activity, link, seasonRef.element ?: 0, episode.episodeNumber, 0)
                // plays immediately when autoplay is on or the ad is skipped
                val shouldPlayImmediately = autoPlay && !skipDialog
                // The test reduces to autoPlay or skipDialog. With both false the ad gate runs, so
                // it is always called with skipDialog false.
                if (shouldPlayImmediately || skipDialog) {
                    onSuccess.invoke()
                } else {
                    // otherwise show an interstitial first
                    adManagerProvider.getInstance(activity).gatePlay(activity, skipDialog, DispatchingInvoker(onSuccess, 8))
                }
            }
            else -> {
                val item = payload as ContentItem
                // Throws NullPointerException when no season is set.
                val seasonNum = seasonRef.element!!
                val episodeNum = episode.episodeNumber

                // Proxy links are played through the proxy URL for this season and episode
                val proxyPattern = Pattern.compile("streams\\.example/serie/proxy\\.php\\?id=(\\d+)")
                // The regex is matched twice on the same link: once to decide the route and once
                // to extract the numeric id group.
                val hasProxy = proxyPattern.matcher(item.viewingLink ?: "").find()

                if (hasProxy) {
                    val m = proxyPattern.matcher(item.viewingLink ?: "")
                    val proxyId = if (m.find()) m.group(1) else null
                    // For an id of 123, season 2 and episode 5, the id parameter becomes 123-2-5.
                    val proxyBasedSeries = "https://streams.example/serie/proxy.php?id=${proxyId}-${seasonNum}-${episodeNum}"

                    val invoker = EpisodeStreamAction(progressDialog, activity, proxyBasedSeries, seasonNum, episodeNum, 1)
                    val shouldPlayImmediately = autoPlay && !skipDialog
                    if (shouldPlayImmediately || skipDialog) {
                        invoker.invoke()
                    } else {
                        adManagerProvider.getInstance(activity).gatePlay(activity, skipDialog, DispatchingInvoker(invoker, 8))
                    }
                } else {
                    // For a tmdbId of 1399, season 2 and episode 5, this gives /tv/1399/2/5.mp4.
                    val path = "/tv/${item.tmdbId}/${seasonNum}/${episodeNum}.mp4"
                    Log.d("SignedUrlDebug", "Series play: requesting signed for path=${path}")
                    val tokenManager = TokenManager.getInstance(activity)

                    // No ad gate runs on this route before the request, and the second callback is
                    // the only one given autoPlay and skipDialog.
                    tokenManager.getSignedDownloadUrl(path, SignedUrlSuccessCallback(activity, path, progressDialog), SignedUrlCallback2(activity, autoPlay, skipDialog, progressDialog, seasonNum, episodeNum))
                }
            }
        }
        return Unit
    }
}
