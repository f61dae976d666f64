package app.callbacks

import android.content.Intent
import app.ads2.Item
import app.ads2.LoadingDialog
import com.jalritra.plus.InicioActivity

/**
 * Runs on the UI thread when no signed URL could be had: closes the dialog and opens the player
 * with the unsigned path (variant 1; the only one callers use).
 */
class OpenPlayerTask(
    private val dialog: LoadingDialog,
    private val path: String,
    private val item: Item,
    private val intent: Intent,
    private val activity: InicioActivity,
    private val variant: Int,
) : Runnable {
    override fun run() {
        dialog.dismiss2()
        intent.putExtra("videoUrl", path)
        LaunchPlayerAction(intent, activity, 2).invoke()
    }
}
