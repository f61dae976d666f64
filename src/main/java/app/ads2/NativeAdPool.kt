/*
 * Keeps up to three preloaded native ads in a first-in, first-out queue, shared through a single
 * application-wide instance. prefetch starts a batch only when none is running and the queue has
 * room. fillBatch issues one AdLoader request per step and passes a shared remaining count and the
 * pool to the load and failure listeners. It clears loading once the count is used up or the queue
 * is full. nextAd hands out the oldest ad and triggers a refill when few remain, and release
 * destroys every queued ad.
 */
package app.ads2

import android.content.Context
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import app.player.NativeAdLoadedListener
import kotlin.jvm.internal.Ref
import java.util.ArrayDeque

class NativeAdPool(val context: Context) {

    val adUnitId =
        "YOUR_NATIVE_AD_UNIT_ID"
    val ads = ArrayDeque<NativeAd>()
    val capacity = 3
    var loading = false
    val pending =
        mutableSetOf<() -> Any?>()
    val enabled = true


    companion object {
        @Volatile
        private var instance: NativeAdPool? = null
        /** Same as [getInstance]; the list adapters call it this way. */
        fun getCache(context: Context): NativeAdPool = getInstance(context)

        fun getInstance(context: Context): NativeAdPool {
            synchronized(this) {
                if (instance == null) instance = NativeAdPool(context.applicationContext)
                return instance!!
            }
        }


        fun fillBatch(s: Ref.IntRef, p: NativeAdPool) {

            // A remaining count of 0 or less, or a full queue, ends the batch; clearing loading
            // here lets the next prefetch start a new one.
            if (s.element <= 0 || p.ads.size >= p.capacity) {

                p.loading = false
                return
            }

            val loader = AdLoader.Builder(p.context, p.adUnitId).forNativeAd(NativeAdLoadedListener(2, p, s))
                .withAdListener(NativeAdFailureListener(s, p)).withNativeAdOptions(
                    NativeAdOptions.Builder()
                        .setVideoOptions(VideoOptions.Builder().setStartMuted(true).build())
                        .build()
                ).build()
            loader.loadAd(AdRequest.Builder().build())
        }

    }


    fun prefetch(count: Int) {
        // A count of 0 or less still sets loading, but fillBatch clears it again at once.
        if (!enabled || loading || ads.size >= capacity) return
        loading = true
        val need = count
        val s = Ref.IntRef()
        s.element = need
        fillBatch(s, this)
    }

    fun nextAd(): NativeAd? {
        if (!enabled) return null
        val ad = ads.poll()
        // Refill em background (1 → 3)
        if (ads.size < capacity - 1 && !loading) prefetch(capacity - ads.size)
        return ad
    }

    /** Same as [prefetch]; the home and details screens call it this way. */
    fun preload(count: Int) = prefetch(count)

    fun release() {
        // Errors from destroy are ignored, so every ad is still removed from the queue.
        while (ads.isNotEmpty()) {
            try {
                ads.poll()?.destroy()

            } catch (e: Exception) {
            }
        }
    }
}
