/*
 * Takes a Firestore document and reads a premium flag from its "data" map, defaulting to false.
 * Modes 0 and 1 pass that flag, the path and the holder to two static handlers on the details
 * activity. Any other mode shows a loading dialog and requests a signed download URL for path,
 * handing that dialog to both the success and error callbacks.
 */
package app.callbacks

import android.util.Log
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.DetalhesFilmeActivity
import kotlin.jvm.internal.Ref

class MovieDetailsCallback(val activity: DetalhesFilmeActivity, val path: String, val holder: Ref.ObjectRef<com.jalritra.plus.model.ContentItem>, val mode: Int) : (Any?) -> Any {

    /**
     * Argument order differs from the primary constructor, and mode is fixed at 1.
     */
    constructor(activity: DetalhesFilmeActivity, holder: Ref.ObjectRef<com.jalritra.plus.model.ContentItem>, path: String) : this(activity, path, holder, 1)

    override fun invoke(doc: Any?): Any {
        val doc = doc as DocumentSnapshot
        when (mode) {
            0 -> {
                val data = doc.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                DetalhesFilmeActivity.handlePremiumResult(activity, path, holder, premium)
            }
            1 -> {
                val data = doc.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                DetalhesFilmeActivity.handlePremiumResultSecondary(activity, path, holder, premium)
            }
            else -> {
                val data = doc.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                val isPremium = premium
                val loading = LoadingDialog(activity)
                loading.show("Carregando...")
                Log.d("SignedUrlDebug", "Movie download: requesting signed for path=$path")
                val tokenManager = TokenManager.getInstance(activity)
                val onSuccess = MultiActionFunction(activity, loading, path, holder)
                // The cast is unchecked, and with generic erasure it changes only the compile-time
                // type of the same holder.
                @Suppress("UNCHECKED_CAST") val onError = SwitchCallback(activity, loading, isPremium, holder as Ref.ObjectRef<Any?>)
                tokenManager.getSignedDownloadUrl(path, { onSuccess() }, { onError(it) })
            }
        }
        return Unit
    }
}
