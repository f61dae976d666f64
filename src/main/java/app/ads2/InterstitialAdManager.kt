/*
 * Decides, before playback, whether to show an interstitial, a rewarded ad through AdsManager, or
 * nothing, and keeps one interstitial cached for that choice. gatePlay reads its flags from the
 * activity's MegaPlay_prefs and the common_since_rewarded counter from this class's own prefs. It
 * then routes to showAdIfAvailable, to showRewarded, or to the cached interstitial with an
 * InterstitialCallback attached. loadedAd and isLoading are shared with InterstitialLoadCallback
 * and InterstitialCallback, which set and clear them, so loadInterstitial skips while a request is
 * pending or an ad is held. A single instance, built on the application context, is shared through
 * getInstance.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import kotlin.jvm.internal.Ref
import kotlin.math.max
import app.ads.Callback2
import app.ads.DispatchAction2

class InterstitialAdManager(
    val appContext: Context
) {

    /**
     * Holds ad_interaction_counter and common_since_rewarded; the play flags that gatePlay reads
     * live in the separate MegaPlay_prefs file.
     */
    val prefs: SharedPreferences =
        appContext.getSharedPreferences("interstitial_ad_prefs", Context.MODE_PRIVATE)

    /**
     * Set by InterstitialLoadCallback on a successful load, and reset to null by
     * InterstitialCallback when the ad is dismissed or fails to show.
     */
    var loadedAd: InterstitialAd? = null
    /**
     * True from the moment a request is made until InterstitialLoadCallback reports success or
     * failure; while it is true, loadInterstitial returns early.
     */
    var isLoading = false

    companion object {
        private var instance: InterstitialAdManager? = null

        /**
         * Stores the application context rather than the one passed in, so the shared instance
         * does not hold an activity; the second null check inside synchronized stops two racing
         * callers from building two instances.
         */
        fun getInstance(context: Context): InterstitialAdManager {
            val ctx = context.applicationContext
            return instance ?: synchronized(this) {
                instance ?: InterstitialAdManager(ctx).also { instance = it }
            }
        }
    }

    /**
     * Carrega o interstitial caso ainda não exista um na memória.
     */
    internal fun loadInterstitial() {
        // A cached ad or a pending request leaves nothing to do, so repeated calls from gatePlay,
        // showAdIfAvailable and the callbacks end here.
        if (loadedAd != null || isLoading) {
            Log.d("AdsGate", "loadAd: skip (adLoaded=${loadedAd != null} isLoading=$isLoading)")
            return
        }


        // Set before the load starts, so a call that arrives before the load callback fires is
        // skipped.
        isLoading = true
        Log.d("AdsGate", "loadAd: requesting interstitial")
        val adRequest = AdRequest.Builder().build()


        InterstitialAd.load(
            appContext,
            "YOUR_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            InterstitialLoadCallback(this)
        )

    }

    /**
     * onSuccess may run synchronously on the premium and no-ad paths, or later from an ad
     * callback, so callers cannot assume it has run when this returns.
     */
    fun gatePlay(activity: Activity, premium: Boolean, onSuccess: () -> Any?) {
        val flags = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        // Missing keys default to false and 0, which sends non-premium users down the plain
        // showAdIfAvailable path.
        val requireAds = flags.getBoolean("ads_required_to_play", false)
        val rewardedOnly = flags.getBoolean("ads_require_rewarded_only", false)
        val rewardedEveryN = flags.getInt("ads_rewarded_every_n", 0)

        Log.d(
            "AdsGate",
            "gatePlay: premium=$premium " +
                    "requireAd=$requireAds rewardedOnly=$rewardedOnly " + "rewardedEveryN=$rewardedEveryN hasInterstitial=${loadedAd != null}"
        )

        // Premium -> prossegue
        if (premium) {
            // showAdIfAvailable calls onSuccess at once when premium is true, so no ad is shown.
            showAdIfAvailable(activity, premium, onSuccess)
            return
        }

        // Sem exigência -> segue fluxo comum
        if (!requireAds) {
            // Here ads are optional: showAdIfAvailable still shows a loaded interstitial when
            // shouldShowAd agrees, and otherwise proceeds.
            showAdIfAvailable(activity, premium, onSuccess)
            return
        }

        // Se rewardedOnly -> sempre exigir rewarded
        if (rewardedOnly) {
            Log.d("AdsGate", "gatePlay: rewardedOnly=true -> require rewarded")
            AdsManager.getDownloader(appContext)
                .showRewarded(activity, onSuccess, CheckableChip(activity, 0))

            return
        }

        //força o rewarded imediatamente quando commonsSinceRewarded >= rewardedEveryN - 1.
        // Se a configuração for a cada 3, ele já exibe o Rewarded quando contador == 2.
        val commonsSinceRewarded = prefs.getInt("common_since_rewarded", 0)

        // A rewardedEveryN of 0 or less turns the rotation off; with rewardedEveryN=3 and
        // commonsSinceRewarded=1, the test 1 >= 2 fails and the interstitial path is tried.
        if (rewardedEveryN > 0 && commonsSinceRewarded >= (rewardedEveryN - 1)) {
            Log.d(
                "AdsGate",
                "gatePlay: commonsSince=$commonsSinceRewarded >= ${rewardedEveryN-1} -> force rewarded now"
            )
            AdsManager.getDownloader(appContext).showRewarded(
                activity,
                DispatchAction2(13, this, onSuccess),
                CheckableChip(activity, 1)
            )

            return
        }

        // Caso contrário tenta COMMON
        val ad = loadedAd
        if (ad != null) {
            // Starts at 0 and is filled in by InterstitialCallback when the ad appears, so a 0 at
            // dismissal means the ad never showed.
            var shownAt = Ref.LongRef()
            // The callback receives the commonsSinceRewarded value read above, so any increment
            // after a full view is based on this snapshot.
            ad.fullScreenContentCallback = InterstitialCallback(
                shownAt,
                this,
                rewardedEveryN,
                commonsSinceRewarded,
                onSuccess,
                activity

            )
            Log.d("AdsGate", "gatePlay: showing interstitial")
            ad.show(activity)

        } else {
            // Sem COMMON carregado -> carrega para a próxima e aplica REWARDED imediatamente
            if (!isLoading) {
                Log.d("AdsGate", "gatePlay: no interstitial -> load and try rewarded")
                loadInterstitial()
            }
            AdsManager.getDownloader(appContext).showRewarded(
                activity,
                RewardedResultCallback(rewardedEveryN, this, onSuccess, 0),
                CheckableChip(activity, 2)
            )
        }
    }

    /**
     * Mostra o anúncio se houver um carregado.
     * Gerencia callbacks e recarrega o próximo automaticamente.
     */
    fun showAdIfAvailable(
        activity: Activity,
        premium: Boolean,
        onFinished: () -> Any?
    ) {

        // Premium users skip every ad, and onFinished runs synchronously.
        if (premium) {
            Log.d("AdsGate", "showAdIfAvailable: premium=true -> proceed")
            onFinished()
        } else {


            // This flag is read independently of gatePlay, so the rewarded-only rule also holds on
            // this path.
            val rewardedOnly = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                .getBoolean("ads_require_rewarded_only", false)

            if (rewardedOnly) {
                Log.d("AdsGate", "showAdIfAvailable: rewardedOnly=true -> try rewarded")
                AdsManager.getDownloader(appContext).showRewarded(
                    activity,
                    onFinished,
                    Callback2(
                        1,
                        onFinished
                    )
                )
                return
            }

            val hasInterstitial = loadedAd != null

            // Called on every non-premium, non-rewarded-only pass, so the interaction counter
            // advances even when no interstitial is loaded.
            val shouldShow = shouldShowAd()

            Log.d(
                "AdsGate",
                "showAdIfAvailable: premium=$premium should=$shouldShow hasInterstitial=$hasInterstitial"
            )

            if (shouldShow && hasInterstitial) {

                // Attached before show, so that dismissal or failure reaches
                // InterstitialShowCallback, which is given onFinished.
                loadedAd?.fullScreenContentCallback = InterstitialShowCallback(
                    this,
                    onFinished,
                    1
                )
                Log.d("AdsGate", "showAdIfAvailable: showing interstitial")
                loadedAd?.show(activity)
            } else {
                // With no ad cached, a load is started for next time and playback is not held up.
                if (loadedAd == null) {
                    Log.d("AdsGate", "showAdIfAvailable: no interstitial -> load and proceed")
                    loadInterstitial()

                } else {

                    Log.d("AdsGate", "showAdIfAvailable: not time to show -> proceed")
                }

                // Reached both when no ad exists and when an ad exists but shouldShowAd returned
                // false; either way onFinished runs exactly once on this branch.
                onFinished()
            }
        }
    }

    /**
     * Decide se deve mostrar o anúncio com base no intervalo.
     */
    private fun shouldShowAd(): Boolean {
        // The counter persists across launches and is reset to 0 by InterstitialCallback when an
        // ad is dismissed.
        val counter = prefs.getInt("ad_interaction_counter", 0)
        val newCounter = counter + 1
        prefs.edit().putInt("ad_interaction_counter", newCounter).apply()

        val interval = 1

        // With an interval of 1, the first call after a reset stores 1 and returns 1 >= 1, which
        // is true; max keeps an interval of 0 or less from lowering the threshold below 1.
        val should = newCounter >= max(1, interval)
        Log.d("AdsGate", "shouldShowAd: count=$newCounter interval=$interval -> $should")
        return should
    }
}
