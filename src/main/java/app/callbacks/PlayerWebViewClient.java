/*
 * Keeps the default WebView loading behaviour through the super calls and logs each finished page
 * load and each load error under the player's tag.
 */
package app.callbacks;

import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebViewClient that logs page load events for the player WebView. */
public final class PlayerWebViewClient extends WebViewClient {
    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d("PlayerActivityLog", "WebView carregou página: " + url);
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // The error is checked for null before its description is read; in that case the log shows
        // null.
        Log.e("PlayerActivityLog", "Erro ao carregar WebView: " + (error != null ? error.getDescription() : null));
    }
}
