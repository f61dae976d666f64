/*
 * Handles the update button on ForceUpdateActivity by choosing between an in-app download and a
 * store listing. If action is "in_app" and the referrer is not blank, it first checks that the app
 * may install packages. It then shows an indeterminate progress state, registers a progress
 * listener and starts the download through UpdateInstaller. Otherwise it opens the store listing
 * for packageId and tries up to three intents in turn.
 */
package app.callbacks

import android.content.Intent
import android.net.Uri
import android.view.View
import app.ads2.UpdateInstaller
import com.jalritra.plus.ForceUpdateActivity

class UpdateClickListener(
    private val action: String,
    private val referrer: String,
    private val activity: ForceUpdateActivity,
    private val flags: Int,
    private val packageId: String?,
) : View.OnClickListener {
    override fun onClick(it: View?) {
        // Any other action, or a blank referrer, falls through to the store path below.
        if (action == "in_app" && !referrer.isBlank()) {
            if (!UpdateInstaller.canInstallPackages(activity)) {
                UpdateInstaller.openInstallSettings(activity)
                // Nothing else restarts the update here, so after settings are opened the button
                // must be tapped again.
                return
            }
            activity.progressBar?.visibility = View.VISIBLE
            activity.statusText?.visibility = View.VISIBLE
            activity.progressBar?.isIndeterminate = true
            activity.progressBar?.progress = 0
            activity.statusText?.text = "Conectando..."
            // The listener is assigned before downloadAndInstall, so it is already in place when
            // the download begins.
            UpdateInstaller.downloadListener =
                ForceUpdateProgressListener(
                    activity,
                    1,
                )
            UpdateInstaller.downloadAndInstall(
                flags,
                activity,
                referrer,
            )
            return
        }
        val id = packageId!!
        val url = Uri.parse("market://details?id=$id")
        val link =
            Uri.parse("https://play.google.com/store/apps/details?id=$id")
        try {
            val intent =
                Intent(
                    "android.intent.action.VIEW",
                    url,
                ).apply {
                    // The first attempt is restricted to the store app package. resolveActivity
                    // returns null when no activity can handle the intent.
                    setPackage("com.android.vending")
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            if (intent.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(intent)
                return
            }
            // The second attempt uses the same market URI without a package, so any app that
            // handles it can open it.
            val fallback =
                Intent(
                    "android.intent.action.VIEW",
                    url,
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            if (fallback.resolveActivity(activity.packageManager) != null) {
                activity.startActivity(fallback)
                return
            }
            // The third attempt is the web listing, started without a resolve check.
            val web =
                Intent(
                    "android.intent.action.VIEW",
                    link,
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            activity.startActivity(web)
        } catch (e: Exception) {
            // An exception anywhere above leads to the web listing as well.
            val web =
                Intent(
                    "android.intent.action.VIEW",
                    link,
                ).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            activity.startActivity(web)
        }
    }
}
