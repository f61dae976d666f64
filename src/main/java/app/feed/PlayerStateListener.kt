/*
 * Keeps a video row's placeholder image, mute button and player size in step with an ExoPlayer's
 * events, and restarts the clip when it ends so it loops. The player is read through a shared Ref
 * cell at event time. The listener therefore acts on whatever player the cell holds then, or does
 * nothing if it holds none.
 */
package app.feed

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import com.jalritra.app.R
import kotlin.jvm.internal.Ref

class PlayerStateListener(

    private val holder: VideoViewHolder,

    private val playerRef: Ref.ObjectRef<ExoPlayer?>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Media3 playback states: 1 idle, 2 buffering, 3 ready, 4 ended.
        when (playbackState) {
            1 -> {
                // Idle changes the row only when no video surface view exists; otherwise the
                // current views stay as they are.
                if (holder.playerView.getVideoSurfaceView() == null) {
                    holder.photoView.setVisibility(View.VISIBLE)
                    holder.photoView.setImageResource(R.drawable.placeholder)
                    holder.muteButton.setVisibility(View.GONE)
                }
            }
            2 -> {
                holder.photoView.setVisibility(View.VISIBLE)
                holder.photoView.setImageResource(R.drawable.placeholder)
            }
            3 -> {
                holder.photoView.setVisibility(View.GONE)
                holder.muteButton.setVisibility(View.VISIBLE)
            }
            4 -> {
                // Seeking to zero and then setting play-when-ready loops the clip. The cell is
                // read before each call, and a null cell skips that step.
                val playerForLooping: ExoPlayer? = playerRef.element
                if (playerForLooping != null) {
                    playerForLooping.seekTo(0L)
                }

                val playerForContinuing: ExoPlayer? = playerRef.element
                if (playerForContinuing != null) {
                    playerForContinuing.setPlayWhenReady(true)
                }
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        holder.photoView.setVisibility(View.VISIBLE)
        holder.photoView.setImageResource(R.drawable.placeholder)
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        val width: Int = videoSize.width
        val height: Int = videoSize.height
        // Media3 reports zero sizes while the size is unknown, and skipping them avoids a 0:0
        // ratio.
        if (width <= 0 || height <= 0) {
            return
        }
        val params: android.view.ViewGroup.LayoutParams = holder.playerView.getLayoutParams()
        if (params !is ConstraintLayout.LayoutParams) {
            return
        }
        // A 1920x1080 video yields "1920:1080". Layout is redone only when this string differs
        // from the current ratio.
        val newRatio: String = "$width:$height"
        if (params.dimensionRatio != newRatio) {
            params.dimensionRatio = newRatio
            holder.playerView.setLayoutParams(params)
            holder.playerView.requestLayout()
        }
    }
}
