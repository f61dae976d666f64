/*
 * Drives stream recovery and the play and pause buttons for the channel player, bound to the
 * stream index it was attached for. Errors retry the same link up to the activity's maxRetries,
 * then move on to the next URL. Buffering arms a ShowResponseCodeTask that fires after 20 seconds
 * unless reaching ready or ended cancels it, and ready also resets the retry count. All scheduling
 * goes through the activity's scheduledHandler and scheduledTask fields.
 */
package app.callbacks

import android.os.Handler
import android.view.View
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import app.util.ShowResponseCodeTask
import com.jalritra.app.R
import com.jalritra.plus.PlayerChannelActivity

class PlayerChannelListener(val activity: PlayerChannelActivity, val linkIndex: Int) : Player.Listener {
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        // Play and pause are always set opposite each other.
        // A button missing from the layout is skipped.
        var playButton : android.widget.ImageButton? = activity.playerView.findViewById<View>(R.id.exo_play) as android.widget.ImageButton?
        var pauseButton : android.widget.ImageButton? = activity.playerView.findViewById<View>(R.id.exo_pause) as android.widget.ImageButton?
        playButton?.apply { this.visibility = if (isPlaying) View.GONE else View.VISIBLE }
        pauseButton?.apply { this.visibility = if (isPlaying) View.VISIBLE else View.GONE }
        android.util.Log.d(activity.logTag, "[controls] onIsPlayingChanged=${isPlaying} -> playVis=${playButton?.visibility} pauseVis=${pauseButton?.visibility}")
    }
    override fun onPlayerError(error: PlaybackException) {
        android.util.Log.e(activity.logTag, "[error] ${error.errorCodeName}: ${error.message}", error)
        activity.cancelScheduledTask()
        // retryCount is shared with the activity and is reset to zero on the ready state or when
        // switching links, so each link gets its own budget of retries. A throw while restarting
        // is swallowed and leaves the count raised.
        if (activity.retryCount < activity.maxRetries) {
            activity.retryCount++
            android.util.Log.d(activity.logTag, "[retry] Retentativa ${activity.retryCount}/${activity.maxRetries} no mesmo link index=${linkIndex}")
            try {
                activity.player?.seekTo(0L)
                activity.player?.prepare()
                activity.player?.playWhenReady = true
            } catch (ignored: Throwable) {}
        } else {
            // Wraps around the URL list: with three URLs and linkIndex 2, nextIndex is 0. With a
            // single URL it equals linkIndex, which leads to the delayed dialog instead; an empty
            // list makes the modulo throw.
            val nextIndex = (linkIndex + 1) % activity.streamUrls.size
            if (nextIndex != linkIndex) {
                android.util.Log.d(activity.logTag, "[fallback] Trocando para próximo link index=$nextIndex")
                activity.currentStreamIndex = nextIndex
                activity.retryCount = 0
                activity.playStream(nextIndex)
            } else {
                android.util.Log.d(activity.logTag, "[fallback] Não há próximo link. Mostrando diálogo de retry.")
                activity.cancelScheduledTask()
                // A new Handler and task replace the stored ones after the cancel, so the fields
                // refer to the task just posted.
                activity.scheduledHandler = Handler(activity.mainLooper)
                activity.scheduledTask = ShowResponseCodeTask(activity, linkIndex, 2)
                activity.scheduledHandler?.postDelayed(activity.scheduledTask!!, 20000L)
            }
        }
    }
    /**
     * Mirrors onIsPlayingChanged but keys the buttons off the requested state, so they flip as
     * soon as play is asked for, before playback actually runs.
     */
    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        var playButton : android.widget.ImageButton? = activity.playerView.findViewById<View>(R.id.exo_play) as android.widget.ImageButton?
        var pauseButton : android.widget.ImageButton? = activity.playerView.findViewById<View>(R.id.exo_pause) as android.widget.ImageButton?
        playButton?.apply { this.visibility = if (playWhenReady) View.GONE else View.VISIBLE }
        pauseButton?.apply { this.visibility = if (playWhenReady) View.VISIBLE else View.GONE }
        android.util.Log.d(activity.logTag, "[controls] onPlayWhenReadyChanged=${playWhenReady} reason=${reason} -> playVis=${playButton?.visibility} pauseVis=${pauseButton?.visibility}")
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        android.util.Log.d(activity.logTag, "[state] onPlaybackStateChanged=$playbackState")
        when {
            // The numbers are the Media3 Player states: 2 buffering, 1 idle, 4 ended, 3 ready.
            playbackState == 2 -> {
                activity.cancelScheduledTask()
                activity.scheduledHandler = Handler(activity.mainLooper)
                activity.scheduledTask = ShowResponseCodeTask(activity, linkIndex, 2)
                activity.scheduledHandler?.postDelayed(activity.scheduledTask!!, 20000L)
            }
            playbackState == 1 -> {
                if (activity.player?.playWhenReady == true) {
                    try { activity.player?.prepare() } catch (ignored: Throwable) {}
                }
            }
            playbackState == 4 -> {
                activity.cancelScheduledTask()
            }
            playbackState == 3 -> {
                activity.cancelScheduledTask()
                activity.retryCount = 0
            }
        }
    }
}
