/*
 * Runs Cast-related steps for the ExoPlayer activity, chosen by mode. Mode 0 shows a connecting
 * overlay and then asks CastHelper to load the activity's videoUrl on a connected device,
 * reporting back through PlayerStatusCallback in mode 1. Other modes check whether CastContext has
 * a current Cast session; if one exists, they pause local playback and show a sending overlay. In
 * mode 0 each step has its own try block with an empty catch, so one failure does not stop the
 * next. In the other mode, any failure is logged as an error.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.cast.framework.CastContext
import com.jalritra.plus.PlayerExoActivity

class PlayerCastRunnable(private val activity: PlayerExoActivity, private val statusText: TextView, private val overlayView: View, private val mode: Int) : Runnable {
    override fun run() {
        var hasSession: Boolean
        when (mode) {
            0 -> {
                try {
                    PlayerExoActivity.showTitleOverlay(this.statusText, "Conectando à TV…", this.overlayView)
                } catch (e: Throwable) {
                }
                try {
                    Log.d("CastFlow", "VOD: autoLoad url=" + this.activity.videoUrl)
                } catch (e: Throwable) {
                }
                try {
                    CastHelper.loadUrlIfConnected(this.activity, this.activity.videoUrl, PlayerStatusCallback(this.activity, this.statusText, this.overlayView, 1), false)
                } catch (e: Throwable) {
                }
            }
            else -> {
                val tag = this.activity.logTag
                try {
                    hasSession = CastContext.getSharedInstance(this.activity).sessionManager.currentCastSession != null
                    Log.d(tag, "onCreate: Cast session ativa? $hasSession")
                    try {
                        Log.d("CastFlow", "VOD: hasSession=$hasSession")
                    } catch (e: Throwable) {
                    }
                    if (hasSession) {
                        Log.d(tag, "onCreate: Pausando player local pois há Cast ativo")
                        val player = this.activity.player
                        // Setting playWhenReady to false pauses the local player without releasing
                        // it; a null player is skipped.
                        if (player != null) player.playWhenReady = false
                        PlayerExoActivity.showTitleOverlay(this.statusText, "Conectado. Enviando vídeo…", this.overlayView)
                    }
                } catch (e: Throwable) {
                    Log.e(tag, "onCreate: erro ao checar sessão Cast", e)
                }
            }
        }
    }
}
