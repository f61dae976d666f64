/*
 * Receives a signed URL and posts a MovieDetailUiAction to the UI thread with the loading dialog,
 * the activity and the content reference. The mode only decides whether that action runs in mode 0
 * or mode 1.
 */
package app.callbacks

import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity

class SignedUrlCallback4(private val mode: Int, private val activity: DetalhesFilmeActivity, private val loadingDialog: LoadingDialog, private val callback: kotlin.jvm.internal.Ref.ObjectRef<Any?>) : (String) -> Unit {
    override fun invoke(result: String) {
        val signedUrl = result as String
        when (mode) {
            0 -> {
                activity.runOnUiThread(MovieDetailUiAction(loadingDialog, activity, callback, signedUrl, 0))
            }
            else -> {
                activity.runOnUiThread(MovieDetailUiAction(loadingDialog, activity, callback, signedUrl, 1))
            }
        }
    }
}
