package app.ads2

import android.util.Log

/**
 * Success step after a rewarded ad of the play gate: the counter of interstitials since the last
 * rewarded ad starts again at 0, then play proceeds. [kind] tells the callers apart (0 no
 * interstitial, 1 interstitial failed to show, 2 interstitial too short).
 */
class RewardedResultCallback(
    @JvmField val rewardedEveryN: Int,
    @JvmField val gate: InterstitialAdManager,
    @JvmField val onSuccess: () -> Any?,
    @JvmField val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (rewardedEveryN > 0) {
            gate.prefs.edit().putInt("common_since_rewarded", 0).apply()
        }
        Log.d("AdsGate", "gatePlay: rewarded earned (path $kind) -> proceed")
        onSuccess()
    }
}
