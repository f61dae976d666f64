/*
 * Blocks requests from a WebView of PlayerWebViewActivity whose host is on the activity's
 * blockedDomains list by answering them with an empty plain-text response; all other requests get
 * the default handling, and no navigation is overridden.
 */
package app.callbacks

import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalritra.plus.PlayerWebViewActivity

class AdBlockWebViewClient(
    val activity: PlayerWebViewActivity
) : WebViewClient() {

    companion object {
        private const val TAG = "AdBlock"
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        return false
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString() ?: ""
        val host = Uri.parse(url).host
        var isBlocked = false

        if (host != null) {
            for (blockedDomain in activity.blockedDomains) {
                // Matches the domain or any subdomain: for "ads.com", both "ads.com" and
                // "x.ads.com" match, but "badads.com" does not, because the dot is required.
                if (host == blockedDomain || host.endsWith(".$blockedDomain")) {
                    isBlocked = true
                    break
                }
            }
            Log.d(TAG, "Verificando host: $host | Bloqueado: $isBlocked | URL: $url")
        }

        if (isBlocked) {
            Log.w(TAG, "Bloqueado: $url")
            // A null stream gives the WebView an empty body.
            return WebResourceResponse("text/plain", "utf-8", null)
        }
        Log.v(TAG, "Permitido: $url")
        return super.shouldInterceptRequest(view, request)
    }
}
