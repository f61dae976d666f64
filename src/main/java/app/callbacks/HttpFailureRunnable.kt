package app.callbacks

import android.widget.Toast
import com.jalritra.plus.AdminMasterCodesActivity
import okhttp3.Response

/**
 * UI-thread report of a non-2xx answer. Kind 1: listing the master codes failed; the refresh
 * stops and the status with the start of the body is shown.
 */
class HttpFailureRunnable(
    @JvmField val activity: AdminMasterCodesActivity,
    @JvmField val response: Response,
    @JvmField val body: String,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> {
                activity.binding.swipeRefresh.isRefreshing = false
                Toast.makeText(activity, "Erro ${response.code}: ${body.take(200)}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
