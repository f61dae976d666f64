package app.ads2

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import kotlin.jvm.internal.Ref

/**
 * Ad listener of a [NativeAdPool] batch: a failed load ends the batch, so the pool may start a new one on the next request.
 */
class NativeAdFailureListener(
    @JvmField val remaining: Ref.IntRef,
    @JvmField val pool: NativeAdPool
) : AdListener() {
    override fun onAdFailedToLoad(error: LoadAdError) {
        Log.d("NativeAds", "NativeAd falhou: code=${error.code} msg=${error.message}")
        remaining.element = 0
        pool.loading = false
    }
}
