/*
 * Shows the continue-watching row, binding each Item to a holder with a poster, a title that may
 * carry a season and episode code, and a progress bar. Missing titles and posters are fetched
 * through TmdbApi. Each result is posted back to the view and applied only if the poster's tag
 * still holds the same itemId, so late replies never land on a recycled row. Click and long click
 * hand the Item to the two HomeCallbacks given to the constructor.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import app.ads2.Item
import app.callbacks.HomeCallback as HomeCallbacks
import app.genres.TmdbApi
import com.bumptech.glide.Glide
import com.jalritra.app.R

class ContinueWatchingAdapter(
    @JvmField val watchRepository: HomeCallbacks,
    @JvmField val contentRepository: HomeCallbacks
) :
    ListAdapter<Item, ContinueWatchingViewHolder>(diffCallback) {

    /**
     * Stable ids let RecyclerView match rows across list updates, and getItemId derives them from
     * itemId's hash.
     */
    init { setHasStableIds(true) }

    override fun getItemId(position: Int): Long =
        getItem(position).itemId.hashCode().toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContinueWatchingViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_continue_watching, parent, false)
        return ContinueWatchingViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: ContinueWatchingViewHolder, position: Int) {
        val item = getItem(position)

        val adapter = holder.adapter
        val titleText = holder.titleText
        val episodeLabel = holder.episodeLabel
        val progressBar = holder.progressBar

        val key = item.tmdbId ?: 0
        val type = item.type
        val titleFromList = item.title

        val isEpisode = type == "episode"
        val seasonNumber = item.season ?: 0
        val episodeNumber = item.episode ?: 0
        // For season 2, episode 5 this gives "T2EP5"; a missing season or episode counts as 0.
        val episodeCode = if (isEpisode) "T${seasonNumber}EP${episodeNumber}" else ""

        val poster = holder.posterImage
        // Cancels any Glide load still running for a previous item, then tags the view with this
        // itemId; every async callback below compares against this tag.
        Glide.with(poster.context).clear(poster)
        poster.setTag(R.id.imagePoster, item.itemId)
        poster.setImageResource(R.drawable.placeholder)

        if (isEpisode && episodeCode.isNotEmpty()) {
            episodeLabel?.visibility = View.VISIBLE
            episodeLabel?.text = episodeCode
        } else {
            episodeLabel?.visibility = View.GONE
        }

        when {
            !titleFromList.isNullOrBlank() -> {
                titleText.text =
                    if (episodeCode.isNotEmpty()) "$titleFromList $episodeCode" else titleFromList
            }
            isEpisode -> {
                titleText.text = episodeCode
                if (key > 0) {
                    TmdbApi.fetchTvDetails(key) { details ->
                        holder.itemView.post {
                            if (poster.getTag(R.id.imagePoster) == item.itemId) {
                                val baseName = details?.name.orEmpty()
                                titleText.text =
                                    if (episodeCode.isNotEmpty()) "$baseName $episodeCode".trim() else baseName
                            }
                        }
                    }
                }
            }
            key > 0 -> {
                TmdbApi.fetchMovieDetails(key) { details ->
                    holder.itemView.post {
                        if (poster.getTag(R.id.imagePoster) == item.itemId) {
                            titleText.text = details?.title.orEmpty()
                        }
                    }
                }
            }
            else -> {
                titleText.text = if (isEpisode) episodeCode else "Filme"
            }
        }

        // A value starting with "http" is used as a full URL; anything else is treated as a
        // relative path and appended to the fixed w500 image base.
        item.posterPath?.takeIf { it.isNotEmpty() }?.let { raw ->
            val url = if (raw.startsWith("http")) raw
            else "https://image.tmdb.org/t/p/w500$raw"
            poster.setTag(R.id.imagePoster, item.itemId)
            Glide.with(poster.context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(poster)
        } ?: run {
            poster.setImageResource(R.drawable.placeholder)
            // Without a stored poster, the path is fetched by tmdbId. Episodes ask for the series
            // poster, and a null reply leaves the placeholder.
            if (key > 0) {
                val posterType = if (type == "episode") "series" else "movie"
                TmdbApi.fetchPosterPath(key, posterType) { raw ->
                    raw ?: return@fetchPosterPath Unit
                    val url = if (raw.startsWith("http")) raw
                    else "https://image.tmdb.org/t/p/w500$raw"
                    poster.post {
                        if (poster.getTag(R.id.imagePoster) == item.itemId) {
                            Glide.with(poster.context)
                                .load(url)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .centerCrop()
                                .into(poster)
                        }
                    }
                }
            }
        }

        // Progress is kept on a 0..10000 scale for finer granularity
        progressBar.max = 10000
        val duration = item.durationMs
        val position = item.positionMs
        // Example: 90000 ms of 3600000 ms gives 0.025 × 10000 = 250. The clamp holds a position
        // past the end at 10000, and a zero duration shows 0.
        progressBar.progress = if (duration > 0) {
            ((position.toDouble() / duration * 10000).toInt()).coerceIn(0, 10000)
        } else 0

        // A tap passes the Item to the first callback; a long press passes it to the second and
        // consumes the event.
        holder.itemView.setOnClickListener { adapter.watchRepository.invoke(item) }
        holder.itemView.setOnLongClickListener { adapter.contentRepository.invoke(item); true }
    }

    override fun onViewRecycled(holder: ContinueWatchingViewHolder) {
        super.onViewRecycled(holder)

        val poster = holder.itemView.findViewById<ImageView>(R.id.imagePoster)
        if (poster.isAttachedToWindow) {
            Glide.with(holder.itemView).clear(poster)
        }
    }

    companion object {
        val diffCallback = ItemDiffCallback<Item>(0)
    }
}
