/*
 * Takes a signed URL and hands it to a ChannelUiUpdater with flag 0. The updater also gets the
 * series screen, loading dialog, item, season and episode kept from construction.
 */
package app.callbacks

import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import app.ads2.LoadingDialog

internal class SignedUrlCallback3 : (String) -> Unit {
    /**
     * runOnUiThread runs the update on the main thread even when this callback is invoked from
     * another thread.
     */
    override fun invoke(signedUrl: String) {
        activity.runOnUiThread(ChannelUiUpdater(
            playerCallback, signedUrl, activity, item, seasonNumber, episodeNumber, 0
        ))
    }

    private val activity: DetalhesSeriesActivity
    private val playerCallback: LoadingDialog
    private val item: ContentItem
    private val seasonNumber: Int
    private val episodeNumber: Int

    constructor(
        activity: DetalhesSeriesActivity, playerCallback: LoadingDialog,
        item: ContentItem,
        seasonNumber: Int, episodeNumber: Int
    ) {
        this.activity = activity
        this.playerCallback = playerCallback
        this.item = item
        this.seasonNumber = seasonNumber
        this.episodeNumber = episodeNumber
    }
}
