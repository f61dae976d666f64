package app.callbacks

import android.util.Log
import android.widget.Toast
import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * Failure side of the episode's signed-URL request (path): closes the loading dialog and tells
 * the user, on the UI thread.
 */
class SignedUrlSuccessCallback(
    private val activity: DetalhesSeriesActivity,
    private val path: String,
    private val dialog: LoadingDialog
) : () -> Unit {
    override fun invoke() {
        Log.w("SignedUrlDebug", "Series play: signed URL failed for path=$path")
        activity.runOnUiThread {
            dialog.dismiss2()
            Toast.makeText(activity, "Não foi possível obter o link do episódio", Toast.LENGTH_LONG).show()
        }
    }
}
