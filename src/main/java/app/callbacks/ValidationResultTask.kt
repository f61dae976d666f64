package app.callbacks

import android.util.Log
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import kotlin.jvm.internal.Ref

/**
 * Main-thread end of the HLS pre-check (kind 0, the only one callers use): a playlist that passed
 * is loaded on the TV, one that failed is reported through the callback.
 */
class ValidationResultTask(
    private val ok: Ref.BooleanRef,
    private val callback: (String) -> Unit,
    private val url: String,
    private val remoteClient: RemoteMediaClient,
    private val kind: Int,
) : Runnable {
    override fun run() {
        if (ok.element) {
            CastHelper.loadMedia(remoteClient, callback, url)
        } else {
            Log.w("CastHelper", "HLS pre-validate: playlist without token, not casting")
            callback.invoke("Link não compatível com Cast")
        }
    }
}
