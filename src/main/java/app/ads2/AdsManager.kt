/*
 * Process-wide holder of one rewarded ad. loadAds fills rewardedAd through its load callback. The
 * show path takes the ad out and starts the next load when the ad closes or fails. getInstance and
 * its aliases build the single instance on first use. rewardedAd and isLoading are the state every
 * path reads and writes.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Rewarded ads: keeps at most one loaded rewarded ad and shows it on request. The reward step runs
 * only when the user earned the reward; when no ad is loaded the unavailable step runs at once and
 * a new load starts for a later request.
 */
class AdsManager private constructor(val appContext: Context) {

    /**
     * Set only by a successful load. Cleared when taken for showing, by reload, or by a failed
     * load; while non-null, no new load starts.
     */
    var rewardedAd: RewardedAd? = null
    var isLoading = false

    fun loadAds() {
        // Example: two showRewarded calls with no ad. The first starts a load; the second finds
        // isLoading true and only runs onUnavailable.
        if (rewardedAd != null || isLoading) return
        isLoading = true
        RewardedAd.load(appContext, "YOUR_REWARDED_AD_UNIT_ID", AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                isLoading = false
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardedAd = null
                isLoading = false
                Log.d("AdsManager", "rewarded failed code=${error.code} msg=${error.message}")
            }
        })
    }

    fun preload() = loadAds()

    fun reload() {
        // Dropping the held ad lets loadAds start a request. If one is already in flight, nothing
        // new starts.
        rewardedAd = null
        loadAds()
    }

    fun showRewarded(activity: Activity, onRewarded: () -> Any?, onUnavailable: () -> Any?) {
        val ad = rewardedAd
        if (ad == null) {
            loadAds()
            onUnavailable()
            return
        }
        // Cleared before showing so the ad is used once and the loadAds calls in the callbacks
        // below are not blocked by the spent ad.
        rewardedAd = null
        // Set by the reward listener passed to show, and read at dismissal to pick onRewarded or
        // onUnavailable.
        var earned = false
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                loadAds()
                if (earned) onRewarded() else onUnavailable()
            }

            // A failed show runs onUnavailable even if the reward flag was set.
            override fun onAdFailedToShowFullScreenContent(error: com.google.android.gms.ads.AdError) {
                loadAds()
                onUnavailable()
            }
        })
        ad.show(activity) { earned = true }
    }

    fun showAd(activity: Activity, onRewarded: () -> Any?, onUnavailable: () -> Any?) =
        showRewarded(activity, onRewarded, onUnavailable)

    fun start(activity: Activity, onRewarded: () -> Any?, onUnavailable: () -> Any?) =
        showRewarded(activity, onRewarded, onUnavailable)

    /** Hands out the shared manager for a context. */
    object Registry {
        fun obtain(context: Context): AdsManager = getInstance(context)
    }

    companion object {
        @Volatile
        private var instance: AdsManager? = null

        @JvmField
        val registry = Registry

        @JvmStatic
        fun getInstance(context: Context): AdsManager {
            // The application context is kept when present, so the instance does not hold an
            // Activity; only the first call's context is used.
            val ctx = context.applicationContext ?: context
            // Double-checked locking with the volatile field, so concurrent first calls build one
            // instance.
            return instance ?: synchronized(this) {
                instance ?: AdsManager(ctx).also { instance = it }
            }
        }

        @JvmStatic
        fun getDownloader(context: Context): AdsManager = getInstance(context)
    }
}
