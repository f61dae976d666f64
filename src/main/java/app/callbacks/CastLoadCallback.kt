/*
 * Handles the result of a Cast media load request. It logs the result, then on success calls play
 * on the remote client and sends a success message to the optional callback; otherwise it sends a
 * failure message.
 */
package app.callbacks

import android.util.Log
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.ResultCallback

class CastLoadCallback(
    private val castClient: RemoteMediaClient,
    private val callback: ((String) -> Unit)?,
) : ResultCallback<RemoteMediaClient.MediaChannelResult> {
    override fun onResult(result: RemoteMediaClient.MediaChannelResult) {
        // Success needs a non-null status that reports isSuccess.
        val success =
            try {
                val status = result.status
                val ok = status != null && status.isSuccess
                Log.d("CastHelper", "load result: success=$ok status=${result.status}")
                ok
            } catch (e: Throwable) {
                // If reading the status throws, the method exits without playing or notifying the
                // callback.
                return
            }
        // Each later step has its own try, so a failure in logging, play or the callback does not
        // skip the steps after it.
        try {
            Log.d("CastFlow", "Helper: load result success=$success status=${result.status}")
        } catch (e: Throwable) {}
        if (success) {
            try {
                castClient.play()
            } catch (e: Throwable) {}
            try {
                callback?.invoke("Enviado para a TV")
            } catch (e: Throwable) {}
        } else {
            try {
                callback?.invoke("Falha ao enviar para a TV")
            } catch (e: Throwable) {}
        }
    }
}
