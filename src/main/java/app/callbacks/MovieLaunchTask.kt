/*
 * A Runnable with two jobs, picked by the order of constructor arguments. Mode 0 starts playback:
 * it builds a PlayerExoActivity intent and runs MovieLaunchAction at once when direct, or
 * otherwise only after the interstitial ad gate. Mode 1 runs once a signed URL is ready: it closes
 * the loading dialog and starts a direct or normal download.
 */
package app.callbacks

import android.content.Intent
import android.util.Log
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class MovieLaunchTask private constructor(
    private val mode: Int,
    private val helper: LoadingDialog,
    private val url: String,
    private val direct: Boolean,
    private val activity: DetalhesFilmeActivity,
    private val ref: Ref.ObjectRef<ContentItem>
) : Runnable {

    constructor(activity: DetalhesFilmeActivity, direct: Boolean, helper: LoadingDialog, url: String, ref: Ref.ObjectRef<ContentItem>) : this(0, helper, url, direct, activity, ref)
    constructor(helper: LoadingDialog, url: String, direct: Boolean, activity: DetalhesFilmeActivity, ref: Ref.ObjectRef<ContentItem>) : this(1, helper, url, direct, activity, ref)

    override fun run() {
        when (mode) {
            0 -> {
                val intent = Intent(activity, PlayerExoActivity::class.java)
                val nextAction = MovieLaunchAction(helper, intent, url, ref, activity, 0)
                if (direct) {
                    nextAction()
                } else {
                    // The action is deferred to gatePlay, so playback starts only when that
                    // manager calls it back.
                    InterstitialAdManager.getInstance(activity).gatePlay(activity, false, { nextAction() })
                }
            }
            else -> {
                helper.dismiss2()
                Log.d("SignedUrlDebug", "Movie download: got signedUrl")
                if (direct) {
                    // ref.element is read at run time, so the download uses the content item set
                    // by the time this runs.
                    activity.startDownloadDirect(ref.element, url)
                } else {
                    activity.startDownload(ref.element, url)
                }
            }
        }
    }
}
