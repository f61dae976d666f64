package app.callbacks

import com.jalritra.plus.PairingAcceptActivity
import okhttp3.Response

/**
 * UI-thread report of a non-2xx answer. Kind 0: listing the paired TVs failed; the pairing screen
 * shows the HTTP status as its error.
 */
class HttpErrorToastRunnable(
    @JvmField val activity: PairingAcceptActivity,
    @JvmField val response: Response,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> activity.showError("http_" + response.code)
        }
    }
}
