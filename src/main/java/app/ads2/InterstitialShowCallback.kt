package app.ads2

import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Full-screen callback of an interstitial shown by [InterstitialAdManager.showAdIfAvailable]: when the ad closes, or fails to
 * show, the next one is loaded and [onFinished] runs. A dismissed ad also restarts the interval
 * counter. Only kind 1 exists.
 */
class InterstitialShowCallback(
    @JvmField val gate: InterstitialAdManager,
    @JvmField val onFinished: () -> Any?,
    @JvmField val kind: Int
) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        gate.loadedAd = null
        gate.prefs.edit().putInt("ad_interaction_counter", 0).apply()
        gate.loadInterstitial()
        onFinished()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        Log.d("AdsGate", "showAdIfAvailable: failed to show code=${error.code}")
        gate.loadedAd = null
        gate.loadInterstitial()
        onFinished()
    }
}
