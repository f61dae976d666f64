/*
 * Hands a signed episode URL to the UI thread. invoke wraps the URL, the retry and cast flags, the
 * LoadingDialog and the season and episode numbers in a SeriesSignedUrlRunnable and posts it
 * through runOnUiThread, so callers may invoke it from any thread.
 */
package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity
import app.ads2.LoadingDialog

class SignedUrlCallback2(
    private val activity: DetalhesSeriesActivity,
    private val isRetry: Boolean,
    private val isCast: Boolean,
    private val episodesAdapter: LoadingDialog,
    private val seasonNumber: Int,
    private val episodeNumber: Int
) : (String) -> Unit {

    override fun invoke(signedUrl: String) {
        activity.runOnUiThread(
            SeriesSignedUrlRunnable(
                signedUrl,
                isRetry,
                isCast,
                activity,
                episodesAdapter,
                seasonNumber,
                episodeNumber
            )
        )
    }
}
