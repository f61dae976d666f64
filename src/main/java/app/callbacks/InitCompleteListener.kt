package app.callbacks

import android.util.Log
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

/** Listener de inicialização do MobileAds; só `kind` 5 registra no log. */
class InitCompleteListener(val kind: Int) : OnInitializationCompleteListener {
    override fun onInitializationComplete(status: InitializationStatus) {
        when (kind) {
            // Any other kind completes silently without logging.
            5 -> Log.d("NativeAds", "MobileAds inicializado")
        }
    }
}
