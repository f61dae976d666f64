/*
 * Drives the update dialog's action button through three states kept in two shared refs: not
 * started, downloading and install ready. The first accepted click checks install permission,
 * switches the dialog to a progress layout and starts the download. Once installReadyRef is set by
 * other code, a click launches the package installer on the downloaded APK. A click while the
 * download is running but not yet ready does nothing.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import com.google.android.material.button.MaterialButton
import com.jalritra.plus.InicioActivity
import app.ads2.UpdateInstaller
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Listener that handles the action button inside the update dialog
 */
class UpdateDialogClickListener(
    val downloadStartedRef: Ref.BooleanRef,
    val isManifest: Boolean,
    val url: String,
    val targetVersion: Int,
    val activity: InicioActivity,
    val actionButton: MaterialButton,
    val checkBox: CheckBox,
    val cancelButton: MaterialButton,
    val progressBar: ProgressBar,
    val statusText: TextView,
    val installReadyRef: Ref.BooleanRef
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!downloadStartedRef.element) {
            Log.d("UpdateLogs", "in_app dialog: user clicked action to START download (isManifest=${isManifest}, url=${url}, targetVersion=${targetVersion})")
            // Returns before marking the download as started, so after the user grants the
            // permission the next click tries again.
            if (!UpdateInstaller.canInstallPackages(activity)) {
                // Missing unknown-sources permission - open settings so user can enable it
                Log.w("UpdateLogs", "in_app dialog: missing unknown sources permission, opening settings")
                UpdateInstaller.openInstallSettings(activity)
                return
            }

            // Mark that the download is starting and transform UI into a progress state
            downloadStartedRef.element = true
            actionButton.isEnabled = false
            actionButton.text = "Baixando..."
            checkBox.visibility = View.GONE
            cancelButton.text = "Fechar"
            progressBar.isIndeterminate = true
            progressBar.visibility = View.VISIBLE
            statusText.visibility = View.VISIBLE
            statusText.text = "Conectando..."

            // Kick off download appropriate to the manifest vs explicit-url path
            if (isManifest) {
                // The manifest route runs UpdateOrNotificationTask on a new background thread,
                // while the explicit URL route calls downloadAndInstall directly on the click
                // thread.
                Thread(UpdateOrNotificationTask(targetVersion, activity, url)).start()
            } else {
                UpdateInstaller.downloadAndInstall(targetVersion, activity, url)
            }
        } else if (installReadyRef.element) {
            // If APK is already downloaded, attempt to launch installer
            Log.d("UpdateLogs", "in_app dialog: user clicked action to INSTALL after download (isManifest=${isManifest}, url=${url}, targetVersion=${targetVersion})")
            try {
                val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                // The APK is looked up under a fixed file name in the app's external downloads
                // directory.
                val apkFile = File(dir, "MegaPlay_update.apk")
                Log.d("UpdateLogs", "in_app dialog: INSTALL apkFile exists=${apkFile.exists()} size=${apkFile.length()}")
                // A file of 1000 bytes or less is treated as missing, so an empty or very small
                // file gives the retry toast instead of an install attempt.
                if (apkFile.exists() && apkFile.length() > 1000) {
                    // Convert to shareable Uri via FileProvider and issue install intent
                    val apkUri: Uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", apkFile)
                    val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                        setData(apkUri)
                        // Grants the installer read access to the content Uri.
                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    }
                    Log.d("UpdateLogs", "in_app dialog: launching installer uri=${apkUri}")
                    activity.startActivity(intent)
                } else {
                    // APK missing or too small to be valid
                    Log.w("UpdateLogs", "in_app dialog: APK file not found or too small, cannot install")
                    Toast.makeText(activity, "APK não encontrado. Tente baixar novamente.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception, including one from getUriForFile or startActivity, is logged and
                // shown as a toast instead of crashing the click.
                Log.e("UpdateLogs", "in_app dialog: error launching installer", e)
                Toast.makeText(activity, "Erro ao instalar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
