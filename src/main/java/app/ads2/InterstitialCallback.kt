/*
 * Handles the life cycle of an interstitial that gatePlay shows, and decides whether playback may
 * go on. The show time is written into the shared LongRef when the ad appears and read again at
 * dismissal. A view of at least 1500 ms calls onSuccess and bumps common_since_rewarded, while a
 * shorter view or a failure to show falls back to a rewarded ad. Every outcome clears the gate's
 * cached ad and starts loading the next one.
 */
package app.ads2

import android.app.Activity
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import kotlin.jvm.internal.Ref

internal class InterstitialCallback(
    val shownAt: Ref.LongRef,
    val gate: InterstitialAdManager,
    val rewardedEveryN: Int,
    val commonsSinceRewarded: Int,
    val onSuccess: (() -> Any?),
    val activity: Activity
) : FullScreenContentCallback() {

    override fun onAdShowedFullScreenContent() {
        // Começo oficial de exibição
        shownAt.element = System.currentTimeMillis()
        Log.d("AdsGate", "gatePlay: interstitial showed at ${shownAt.element}")
    }

    override fun onAdDismissedFullScreenContent() {
        // Captura o tempo do GATE (não o global)
        val start = shownAt.element
        // A start of 0 means onAdShowedFullScreenContent never ran, so the duration is 0 and the
        // rewarded fallback follows.
        val duration = if (start > 0L) System.currentTimeMillis() - start else 0L

        // Limpeza de estado, preload e zera contador
        gate.loadedAd = null
        gate.prefs.edit().putInt("ad_interaction_counter", 0).apply()
        gate.loadInterstitial()
        Log.d("AdsGate", "gatePlay: interstitial dismissed after $duration ms")

        if (duration >= 1500L) {
            Log.d(
                "AdsGate",
                "gatePlay: interstitial duration ok -> proceed"
            )
            // Se COMMON foi exibido -> incrementa common_since_rewarded
            if (rewardedEveryN > 0) {
                // Uses the snapshot taken in gatePlay: if it read 1, this stores 2 no matter what
                // the stored value is now.
                val newCommons = commonsSinceRewarded + 1
                gate.prefs.edit().putInt("common_since_rewarded", newCommons).apply()
                Log.d("AdsGate", "gatePlay: increment common counter -> $newCommons")
            }
            onSuccess()
        } else {
            Log.d(
                "AdsGate",
                "gatePlay: interstitial duration too short ($duration ms) -> try rewarded"
            )
            // Fallback: Rewarded
            AdsManager.getDownloader(gate.appContext).showRewarded(
                activity,
                RewardedResultCallback(rewardedEveryN, gate, onSuccess, 2),
                CheckableChip(activity, 4)
            )
        }
    }

    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        // Falha ao mostrar: segue como se tivesse dispensado e tenta REWARDED
        gate.loadedAd = null
        gate.loadInterstitial()
        Log.d("AdsGate", "gatePlay: interstitial failed code=${adError.code} -> try rewarded")
        AdsManager.getDownloader(gate.appContext).showRewarded(
            activity,
            RewardedResultCallback(rewardedEveryN, gate, onSuccess, 1),
            CheckableChip(activity, 3)
        )
    }
}
