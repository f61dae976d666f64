/*
 * Bridges catalog-loading progress from XtreamVodSource to the start screen: each stage message is
 * logged at debug level, then passed with the loading dialog to a kind-13 TaskRunnable run through
 * runOnUiThread.
 */
package app.callbacks

import android.util.Log
import app.ads2.LoadingDialog
import app.dispatch.TaskRunnable
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.XtreamVodSource

class XtreamStageLogger(
    val activity: InicioActivity,
    val target: LoadingDialog,
) : XtreamVodSource.CatalogProgressListener {

    override fun onStage(message: String) {
        // Logs the stage and hands it to the UI thread.
        Log.d("InicioActivity", "Xtream stage: $message")
        activity.runOnUiThread(
            TaskRunnable(13, message, target)
        )
    }
}
