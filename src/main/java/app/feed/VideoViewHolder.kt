/*
 * Caches the views of a video post row and a slot for its ExoPlayer. PlayerStateListener drives
 * the photo, mute button and player view held here as playback changes.
 */
package app.feed

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField val authorPhotoView: ImageView = itemView.findViewById<ImageView>(R.id.ivAuthorPhoto)
    @JvmField val authorView: TextView = itemView.findViewById<TextView>(R.id.tvAuthor)
    @JvmField val captionView: TextView = itemView.findViewById<TextView>(R.id.tvCaption)
    @JvmField val commentButton: TextView = itemView.findViewById<TextView>(R.id.btnComment)
    @JvmField val countsView: TextView = itemView.findViewById<TextView>(R.id.tvCounts)
    @JvmField val likeButton: TextView = itemView.findViewById<TextView>(R.id.btnLike)
    /**
     * Starts null. This class neither creates nor releases a player, so the code that assigns one
     * owns its lifecycle.
     */
    @JvmField var player: ExoPlayer? = null
    @JvmField val moreButton: ImageButton = itemView.findViewById(R.id.btnMore)

    @JvmField val muteButton: ImageButton = itemView.findViewById<ImageButton>(R.id.btnMute)
    /**
     * Serves as the placeholder image that PlayerStateListener shows while buffering, when idle
     * without a surface, or after an error.
     */
    @JvmField val photoView: ImageView = itemView.findViewById<ImageView>(R.id.imgPhoto)
    @JvmField val playerView: PlayerView = itemView.findViewById<PlayerView>(R.id.playerView)
    @JvmField val postDateView: TextView = itemView.findViewById<TextView>(R.id.tvPostDate)
}
