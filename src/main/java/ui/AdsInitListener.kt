/*
 * Receives the Mobile Ads completion callback and writes one debug line under the AdsInit tag,
 * naming the kind it was built with.
 */
package ui

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Mobile Ads initialisation result: only logged. */
class AdsInitListener(@JvmField val kind: Int) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        Log.d("AdsInit", "MobileAds initialized (caller $kind)")
    }
}
