package app.callbacks

import android.content.Intent
import app.ads2.Item
import app.ads2.LoadingDialog
import com.jalritra.plus.InicioActivity

/**
 * Runs on the UI thread once a signed URL for a continue-watching entry arrived: closes the dialog
 * and opens the player on the signed URL (path is the unsigned one it was made from).
 */
class ProfileIconLoader(
    private val dialog: LoadingDialog,
    private val path: String,
    private val signedUrl: String,
    private val intent: Intent,
    private val item: Item,
    private val activity: InicioActivity
) : Runnable {
    override fun run() {
        dialog.dismiss2()
        intent.putExtra("videoUrl", signedUrl)
        LaunchPlayerAction(intent, activity, 1).invoke()
    }
}
