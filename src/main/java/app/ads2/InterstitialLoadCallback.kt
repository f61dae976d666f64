/*
 * Reports the result of loadInterstitial back to the manager: success stores the ad and failure
 * clears it. Both paths clear isLoading, so the next loadInterstitial call can request again.
 */
package app.ads2

import android.util.Log
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

internal class InterstitialLoadCallback(
    val gate: InterstitialAdManager
) :
    InterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: InterstitialAd) {

        gate.loadedAd = ad
        gate.isLoading = false
        Log.d("AdsGate", "loadAd: interstitial loaded")
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {

        gate.loadedAd = null
        gate.isLoading = false
        Log.d("AdsGate", "loadAd: interstitial failed code=${adError.code} msg=${adError.message}")
    }
}
