package app.callbacks

import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import kotlin.jvm.internal.Ref

/**
 * Receives the signed URL of a movie (from SignedUrlRequest) and hands it to MovieDetailUiAction
 * on the UI thread; a premium request (allowCache and forceRefresh both set) uses variant 1.
 */
class SignedUrlCallback(
    private val activity: DetalhesFilmeActivity,
    private val allowCache: Boolean,
    private val forceRefresh: Boolean,
    private val dialog: LoadingDialog,
    private val callback: Ref.ObjectRef<Any?>
) : (String) -> Unit {
    override fun invoke(signedUrl: String) {
        activity.runOnUiThread(MovieDetailUiAction(dialog, activity, callback, signedUrl, if (allowCache && forceRefresh) 1 else 0))
    }
}
