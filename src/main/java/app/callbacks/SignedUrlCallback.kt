package app.callbacks

import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Receives the signed URL of a movie (from SignedUrlRequest, before playback) and plays it through
 * MovieLaunchTask on the UI thread; a premium request (allowCache and forceRefresh both set) skips
 * the interstitial.
 */
class SignedUrlCallback(
    private val activity: DetalhesFilmeActivity,
    private val allowCache: Boolean,
    private val forceRefresh: Boolean,
    private val dialog: LoadingDialog,
    private val callback: Ref.ObjectRef<Any?>
) : (String) -> Unit {
    override fun invoke(signedUrl: String) {
        @Suppress("UNCHECKED_CAST")
        activity.runOnUiThread(MovieLaunchTask(activity, allowCache && forceRefresh, dialog, signedUrl, callback as Ref.ObjectRef<ContentItem>))
    }
}
