package app.player

import app.ads2.NativeAdPool
import com.google.android.gms.ads.nativead.NativeAd
import kotlin.jvm.internal.Ref

/**
 * Receives a loaded native ad of a [NativeAdPool] batch: the ad joins the pool (or is destroyed
 * when the pool is full), the screens waiting on the pool are told, and the batch asks for the next
 * ad while [remaining] is above 0. Only kind 2 (the pool batch) exists.
 */
class NativeAdLoadedListener(
    @JvmField val kind: Int,
    @JvmField val pool: NativeAdPool,
    @JvmField val remaining: Ref.IntRef
) : NativeAd.OnNativeAdLoadedListener {
    override fun onNativeAdLoaded(ad: NativeAd) {
        if (pool.ads.size < pool.capacity) pool.ads.add(ad) else ad.destroy()
        remaining.element--
        for (listener in pool.pending.toList()) listener.invoke()
        NativeAdPool.fillBatch(remaining, pool)
    }
}
