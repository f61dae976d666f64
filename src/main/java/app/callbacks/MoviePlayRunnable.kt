/*
 * Runnable that opens the movie player with a signed URL. It builds a player Intent, wraps it in a
 * `MovieLaunchAction`, and then either runs that action at once or runs it after the interstitial
 * ad manager's play gate.
 */
package app.callbacks

import android.content.Intent
import android.util.Log

import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.PlayerExoActivity

import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog

class MoviePlayRunnable(
    val signedUrl: String,
    val activity: DetalhesFilmeActivity,
    val preferDirect: Boolean,
    val isReady: Boolean,
    val helper: LoadingDialog,
    val ref: kotlin.jvm.internal.Ref.ObjectRef<com.jalritra.plus.model.ContentItem>
) : Runnable {
    override fun run() {
        val url = signedUrl
        Log.d("SignedUrlDebug", "Movie play: got signedUrl=$url")
        val playIntent = Intent(activity, PlayerExoActivity::class.java)
        val movieLaunchAction = MovieLaunchAction(helper, playIntent, url, ref, activity, 1)
        // The action runs directly when `isReady` is true or when `preferDirect` is true. Only
        // when both flags are false does playback go through `gatePlay`.
        if (preferDirect && !isReady) {
            movieLaunchAction.invoke()
        } else if (isReady) {
            movieLaunchAction.invoke()
        } else {
            // The gate's completion lambda wraps the same `movieLaunchAction` in a
            // `DispatchingInvoker` of kind 5 before invoking it, so the player Intent built above
            // is reused.
            InterstitialAdManager.getInstance(activity).gatePlay(activity, false) { DispatchingInvoker(movieLaunchAction, 5).invoke() }
        }
    }
}
