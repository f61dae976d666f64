/*
 * Binds feed posts into rows with author, relative date, caption, an optional mention button, an
 * image, GIF or video, and like and comment buttons that call back into FeedActivity. Video
 * playback is driven separately. playMostVisible picks the row with the largest on-screen overlap,
 * lazily builds a looping, muted ExoPlayer for it and records it as activePlayerHolder, pausing
 * the previous one. Detaching a row only pauses its player, while recycling releases it. Both
 * clear activePlayerHolder when they touch that row.
 */
package app.feed

import android.content.Intent
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.util.AppHelpers
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.model.Post
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.max
import kotlin.math.min

class PostAdapter(
    private val posts: ArrayList<Any>,
    val activity: FeedActivity
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Read on every bind to show the options button and wire it to showPostOptions, so a change
     * only reaches rows bound afterwards.
     */
    var showActions = false
    /**
     * Row whose player playMostVisible last started; cleared by pauseCurrent, detach, recycle, or
     * rebinding that row to a post without media.
     */
    var activePlayerHolder: VideoViewHolder? = null

    override fun getItemCount(): Int = posts.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts throw ClassCastException if a holder is not a VideoViewHolder or an entry in
        // posts is not a Post.
        val holder = holder as VideoViewHolder
        val likeButton = holder.likeButton

        val post = posts[position] as Post
        holder.authorView.text = post.authorName.ifBlank { "Admin" }

        // Calcula o tempo desde a publicação
        val postTime = post.createdAt?.toDate()?.let { it.time } ?: 0L
        val now = System.currentTimeMillis()
        val diff = now - postTime
        // A missing createdAt gives postTime 0 and an empty label, and a future timestamp makes
        // diff negative and lands in "Agora mesmo". Example: 150_000 ms gives "Há 2 minutos" and
        // 7_200_000 ms gives "Há 2 horas".
        val relativeTime = when {
            postTime == 0L -> ""
            diff < 60_000L -> "Agora mesmo"
            diff < 3_600_000L -> {
                val minutos = (diff / 60_000L).coerceAtLeast(1).toInt()
                if (minutos == 1) "Há 1 minuto" else "Há $minutos minutos"
            }

            diff < 86_400_000L -> {
                val horas = (diff / 3_600_000L).toInt()
                if (horas == 1) "Há 1 hora" else "Há $horas horas"
            }

            else -> {
                // For posts a day or more old, agora is shifted back one day in place, so ontem is
                // that same Calendar. A post on that calendar day reads "ontem às HH:mm", and
                // older ones show the full date and time.
                val agora = Calendar.getInstance()
                val data = Calendar.getInstance().apply { time = Date(postTime) }
                val ontem = agora.apply { add(Calendar.DAY_OF_YEAR, -1) }
                val isOntem = ontem.get(Calendar.YEAR) == data.get(Calendar.YEAR) &&
                        ontem.get(Calendar.DAY_OF_YEAR) == data.get(Calendar.DAY_OF_YEAR)
                val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
                if (isOntem) "ontem às ${sdf.format(Date(postTime))}"
                else SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.getDefault()).format(Date(postTime))
            }
        }
        // Shows only the clock time of updatedAt, with no date, or just " • Editado" when edited
        // is set but updatedAt is null.
        val editedSuffix =
            if (post.edited) {
                val editedTime = post.updatedAt?.toDate()
                if (editedTime != null) " • Editado às ${
                    SimpleDateFormat(
                        "HH:mm",
                        Locale.getDefault()
                    ).format(editedTime)
                }"
                else " • Editado"
            } else ""
        holder.postDateView.text = "$relativeTime$editedSuffix"
        holder.captionView.autoLinkMask = android.text.util.Linkify.WEB_URLS
        holder.captionView.movementMethod = android.text.method.LinkMovementMethod.getInstance()

        // The author id tag lets the Firestore callbacks ignore a result when the row has since
        // been bound to another author.
        holder.authorPhotoView.tag = post.authorId
        if (!post.authorId.isNullOrBlank()) {
            FirebaseFirestore.getInstance().collection("users")
                .document(post.authorId)
                .get()
                .addOnSuccessListener { doc ->
                    if (holder.authorPhotoView.tag != post.authorId) return@addOnSuccessListener
                    // The photo is Base64 text on the users document, and its decoded bytes go
                    // straight to Glide, cropped to a circle.
                    val base64 = doc.getString("profilePhotoBase64")
                    if (!base64.isNullOrBlank()) {
                        val bytes = Base64.decode(base64, Base64.DEFAULT)
                        Glide.with(holder.authorPhotoView.context)
                            .asBitmap()
                            .load(bytes)
                            .circleCrop()
                            .placeholder(R.drawable.ic_profile_placeholder)
                            .into(holder.authorPhotoView)
                    } else {
                        holder.authorPhotoView.setImageResource(R.drawable.ic_profile_placeholder)
                    }
                }
                .addOnFailureListener {
                    if (holder.authorPhotoView.tag != post.authorId) return@addOnFailureListener
                    holder.authorPhotoView.setImageResource(R.drawable.ic_profile_placeholder)
                }
        } else {
            holder.authorPhotoView.setImageResource(R.drawable.ic_profile_placeholder)
        }


        // Atualiza textos
        holder.captionView.text = post.caption

        val btnViewMention = holder.itemView.findViewById<MaterialButton>(R.id.btnViewMention)
        // Exibe o botão só se houver menção válida
        if (!post.mentionType.isNullOrBlank() && !post.mentionId.isNullOrBlank()) {
            btnViewMention.visibility = View.VISIBLE
            // Any type other than movie, series or channel gets the generic label.
            btnViewMention.text = when (post.mentionType) {
                "movie" -> "Ver filme"
                "series" -> "Ver série"
                "channel" -> "Ver canal"
                else -> "Ver conteúdo"
            }
            btnViewMention.setOnClickListener {
                val context = holder.itemView.context
                // Channels open with their id, title and image URL. Every other type opens the
                // movie screen only for "movie" and the series screen otherwise, with the mention
                // id as an Int tmdbId, or -1 when it is not numeric.
                val intent = when (post.mentionType) {
                    "channel" -> Intent(context, DetalhesCanaisActivity::class.java).apply {
                        putExtra("channel_id", post.mentionId)
                        putExtra("channel_title", post.mentionTitle)
                        putExtra("channel_image_url", post.mentionPosterUrl)
                    }
                    else -> {
                        // The details screens load the title from its TMDB id when no content item
                        // is passed.
                        val isMovie = post.mentionType == "movie"
                        Intent(
                            context,
                            if (isMovie) DetalhesFilmeActivity::class.java else DetalhesSeriesActivity::class.java
                        ).apply {
                            putExtra("tmdbId", post.mentionId?.toIntOrNull() ?: -1)
                            putExtra("title", post.mentionTitle ?: "")
                        }
                    }
                }
                context.startActivity(intent)
            }
        } else {
            btnViewMention.visibility = View.GONE
            // Clearing the listener keeps a reused row from opening the previous post's mention.
            btnViewMention.setOnClickListener(null)
        }

        // Determina tipo de mídia
        val mediaTypeNorm = post.mediaType?.lowercase()
        // A video needs mediaType "video" in any case plus a URL; an image URL on such a post is
        // ignored and the placeholder serves as the preview.
        val hasVideo = mediaTypeNorm == "video" && !post.videoUrl.isNullOrBlank()
        val hasImage = !post.imageUrl.isNullOrBlank() && !hasVideo

        // Exibe imagem quando houver
        holder.photoView.visibility = if (hasImage) View.VISIBLE else View.GONE
        // Exibe o player só para vídeo com URL
        holder.playerView.visibility = if (hasVideo) View.VISIBLE else View.GONE
        // Botão de mute oculto até o vídeo começar a tocar
        holder.muteButton.visibility = View.GONE

        if (hasImage) {
            val finalUrl = post.imageUrl!!.trim()
            Log.d("FeedAdapter", "[bind] position=$position id=${post.id} loading image url=$finalUrl visible=${holder.photoView.visibility == View.VISIBLE}")
            val options = AppHelpers
                .loadImageWithPlaceholder(holder.photoView, finalUrl, R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .fitCenter()  // mantém proporção
            // GIFs load through Glide's asGif so they animate; other images use the request built
            // by AppHelpers with fitCenter.
            if (mediaTypeNorm == "gif") {
                Glide.with(holder.photoView)
                    .asGif()
                    .load(finalUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .fitCenter()
                    .into(holder.photoView)
            } else {
                options.into(holder.photoView)
            }
        } else if (hasVideo) {
            // Placeholder enquanto o vídeo não toca
            holder.photoView.visibility = View.VISIBLE
            holder.photoView.setImageResource(R.drawable.placeholder)
        }else {
            // A post without media pauses any player left on this reused row and frees the active
            // slot if the row held it.
            holder.playerView.visibility = View.GONE
            holder.player?.playWhenReady = false
            if (activePlayerHolder === holder) activePlayerHolder = null
            holder.muteButton.visibility = View.GONE
        }

        // Configura botões e contadores
        likeButton.text = if (post.likedByMe) "Descurtir" else "Curtir"
        // Icon and label both follow likedByMe; counts change only when the row is rebound.
        likeButton.setCompoundDrawablesWithIntrinsicBounds(
            if (post.likedByMe) androidx.core.content.ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_heart_filled) else androidx.core.content.ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_heart_outline),
            null,
            null,
            null
        )

        holder.commentButton.setCompoundDrawablesWithIntrinsicBounds(
            androidx.core.content.ContextCompat.getDrawable(holder.itemView.context, R.drawable.ic_comment),
            null,
            null,
            null
        )
        holder.countsView.text =
            "${post.likesCount} curtidas • ${post.commentsCount} comentários"


        // Ações via botões
        likeButton.setOnClickListener { activity.toggleLike(post) }
        // Like and comment clicks pass the post captured at this bind to FeedActivity.
        holder.commentButton.setOnClickListener { activity.openComments(post) }

        // Menu de opções do post, só quando habilitado
        holder.moreButton.visibility = if (showActions) View.VISIBLE else View.GONE
        if (showActions) {
            holder.moreButton.setOnClickListener { activity.showPostOptions(post) }
        } else {
            holder.moreButton.setOnClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_post, parent, false)
        return VideoViewHolder(view)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Leaving the screen pauses but keeps the player, so a returning row can play again
        // without a rebuild; the preview image is shown again meanwhile.
        val vh = holder as VideoViewHolder
        super.onViewDetachedFromWindow(vh)
        vh.player?.playWhenReady = false
        vh.playerView.visibility = View.GONE
        vh.photoView.visibility = View.VISIBLE
        vh.muteButton.visibility = View.GONE
        if (activePlayerHolder === vh) {
            activePlayerHolder = null
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        val vh = holder as VideoViewHolder
        super.onViewRecycled(vh)
        // Releasing and unbinding the player means a reused row starts with none, and
        // playMostVisible builds a fresh one.
        vh.player?.release()
        vh.player = null
        vh.playerView.player = null
        vh.playerView.visibility = View.GONE
        vh.photoView.visibility = View.VISIBLE
        vh.muteButton.visibility = View.GONE
        if (activePlayerHolder === vh) {
            activePlayerHolder = null
        }
    }

    fun playMostVisible(recyclerView: RecyclerView) {
        var bestHolder: VideoViewHolder? = null
        var bestOverlap = 0
        // findViewHolderForAdapterPosition returns null for rows not laid out, so only on-screen
        // rows compete; the strict > keeps the earlier row on ties and ignores zero overlap.
        for (i in 0 until posts.size) {
            val vh = recyclerView.findViewHolderForAdapterPosition(i) as? VideoViewHolder ?: continue
            val overlap = visibleOverlap(vh.itemView, recyclerView)
            if (overlap > bestOverlap) {
                bestOverlap = overlap
                bestHolder = vh
            }
        }

        // When no row overlaps at all, the active player is paused and the slot cleared, but its
        // views are left as they are.
        val holder = bestHolder ?: run {
            activePlayerHolder?.player?.playWhenReady = false
            activePlayerHolder = null
            return
        }

        val position = holder.bindingAdapterPosition
        // A row with no current adapter position leaves everything unchanged this pass.
        if (position == RecyclerView.NO_POSITION) return

        val post = posts[position] as Post
        val bestUrl = post.videoUrl?.trim()
        // The winner must show at least 60% of its height. Example: a 500 px row needs 300 px
        // visible, so an overlap of 280 px pauses the current video instead of starting this one.
        val targetVisible = (holder.itemView.height * 0.6f).toInt()
        val overlap = visibleOverlap(holder.itemView, recyclerView)
        val holderMediaType = post.mediaType?.lowercase()
        if (holderMediaType != "video" || bestUrl.isNullOrBlank() || overlap < targetVisible) {
            pauseCurrent()
            return
        }

        val prev = activePlayerHolder
        // Only a different previous holder is paused, so calling again for the same row keeps it
        // playing.
        if (prev !== holder) prev?.player?.playWhenReady = false

        holder.playerView.visibility = View.VISIBLE
        holder.photoView.visibility = View.VISIBLE
        holder.muteButton.visibility = View.VISIBLE
        var player = holder.player
        // Built once per holder and kept until recycling: loops one item, starts at volume 0 with
        // the silent icon, and the mute button toggles volume between 0 and 1.
        if (player == null) {
            player = ExoPlayer.Builder(holder.itemView.context).build()
            holder.player = player
            holder.playerView.player = player
            holder.playerView.keepScreenOn = true
            player.repeatMode = Player.REPEAT_MODE_ONE
            // Inicia sem som
            player.volume = 0f
            holder.muteButton.setImageResource(android.R.drawable.ic_lock_silent_mode)
            holder.muteButton.setOnClickListener {
                // alterna volume
                val current = player ?: return@setOnClickListener
                val newVol = if (current.volume > 0f) 0f else 1f
                current.volume = newVol
                holder.muteButton.setImageResource(if (newVol == 0f) android.R.drawable.ic_lock_silent_mode else android.R.drawable.ic_lock_silent_mode_off)
            }
            // Listener para ocultar preview quando começa a renderizar
            player.addListener(object : Player.Listener {
                // The preview photo stays over the player until the first video frame renders.
                override fun onRenderedFirstFrame() {
                    holder.photoView.visibility = View.GONE
                }
            })
        }

        val currentUri = player.currentMediaItem?.let { item ->
            item.localConfiguration?.uri?.toString()
        }
        // The media is replaced and prepared only when the URL changes, so repeated calls for the
        // same row keep the current playback position.
        if (currentUri != bestUrl) {
            val mediaItem = MediaItem.fromUri(bestUrl)
            player.setMediaItem(mediaItem)
            player.prepare()
        }
        player.playWhenReady = true
        activePlayerHolder = holder
    }

    fun pauseCurrent() {
        // Does nothing when no row is active; otherwise it stops playback, shows the preview again
        // and clears the slot, keeping the player for reuse.
        val holder = activePlayerHolder ?: return
        holder.player?.playWhenReady = false
        holder.playerView.visibility = View.GONE
        holder.photoView.visibility = View.VISIBLE
        holder.muteButton.visibility = View.GONE
        activePlayerHolder = null
    }

    companion object {
        // Altura em pixels da parte de view que aparece dentro de recyclerView
        @JvmStatic
        fun visibleOverlap(view: View, recyclerView: RecyclerView): Int {
            val recyclerLocation = IntArray(2)
            val viewLocation = IntArray(2)
            recyclerView.getLocationOnScreen(recyclerLocation)
            view.getLocationOnScreen(viewLocation)
            val recyclerTop = recyclerLocation[1]
            val recyclerBottom = recyclerView.height + recyclerTop
            val viewTop = viewLocation[1]
            val viewBottom = view.height + viewTop
            // Overlap of the two vertical spans in screen pixels, floored at 0. Example: a list
            // from 100 to 1100 and a row from 900 to 1300 give min(1100,1300) - max(100,900) =
            // 200.
            val visible = min(recyclerBottom, viewBottom) - max(recyclerTop, viewTop)
            return if (visible < 0) 0 else visible
        }
    }

}
