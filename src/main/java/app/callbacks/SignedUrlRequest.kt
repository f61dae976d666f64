/*
 * Logs the base URL, then asks TokenManager for a signed download URL for it. The request carries
 * a DispatchAction built from the activity, the code 3, the dialog and the URL, plus a
 * SignedUrlCallback holding the cache flags, the dialog and the result ref. invoke returns Unit at
 * once, and the signed URL arrives later through that callback.
 */
package app.callbacks

import app.ads.DispatchAction
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.jalritra.plus.DetalhesFilmeActivity
import android.util.Log

/** Requests a signed URL for a movie before playback. */
class SignedUrlRequest(val baseUrl: String, val activity: DetalhesFilmeActivity, val allowCache: Boolean, val forceRefresh: Boolean, val result: LoadingDialog, val callback: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : Function0<Any?> {
    override fun invoke(): Any? {
        val initFlag = DetalhesFilmeActivity.initFlag
        val url = baseUrl
        Log.d("SignedUrlDebug", "Movie play: requesting signed for baseUrl=" + url)
        val movieActivity = activity
        val manager = TokenManager.getInstance(movieActivity)
        val dialog = result
        val signedCallback = SignedUrlCallback(movieActivity, allowCache, forceRefresh, dialog, callback)
        manager.getSignedDownloadUrl(url, DispatchAction(movieActivity, 3, dialog, url), signedCallback)
        return Unit
    }
}
