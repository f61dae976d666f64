/*
 * Shows a fixed list of TvCard items in a RecyclerView, each holder binding an image, title and
 * subtitle and setting up focus and click behavior. The image comes straight from the card's
 * imageUrl when there is one. Otherwise the holder asks TmdbApi for a poster path using the
 * content's tmdbId and type, and loads it with Glide. Holders are recycled, so each one records
 * the card it last bound, and every delayed image step checks that record by identity before
 * touching the view.
 */
package com.jalritra.plus.tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import app.genres.TmdbApi

class TvCardsAdapter(
    private val cards: List<TvCard>,
    private val onCardClick: (ContentItem) -> Unit
) : RecyclerView.Adapter<TvCardsAdapter.CardVH>() {

    inner class CardVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        /**
         * Last card given to bind. Delayed image callbacks compare against it by identity, so a
         * result for an earlier card is dropped once the holder has been reused.
         */
        private var boundCard: TvCard? = null

        fun loadCardImage(vh: CardVH, imageUrl: String?) {
            // The TMDB path is appended to the fixed w342 image base, so a path like "/abc.jpg"
            // becomes a full w342 URL. A null path produces no load and the placeholder stays.
            val full = imageUrl?.let { "https://image.tmdb.org/t/p/w342" + it }
            val expected = vh.boundCard
            // expected is read before posting. If bind runs again before the post executes, the
            // identity check fails and nothing is loaded.
            full?.takeIf { it.isNotBlank() }?.let { url -> vh.image.post { if (vh.boundCard === expected) loadCardImageWithGlide(vh, url) } }
        }

        fun loadCardImageWithGlide(vh: CardVH, url: String) {
            Glide.with(vh.image.context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(vh.image)
        }

        fun handleCardClick(card: TvCard, adapter: TvCardsAdapter, view: View) {
            // When onClick is null, the card's content, if any, goes to the adapter callback. A
            // card with neither does nothing.
            card.onClick?.invoke() ?: card.content?.let { adapter.onCardClick(it) }
        }

        fun onCardFocusChanged(view: View, hasFocus: Boolean) {
            // Focused cards grow by 2% over 120 ms and rise from elevation 4 to 12. Losing focus
            // restores both.
            view.animate().scaleX(if (hasFocus) 1.02f else 1f).scaleY(if (hasFocus) 1.02f else 1f).setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 4f
        }

        fun bind(card: TvCard) {
            // Guard against recycled views showing wrong image
            boundCard = card
            // Cancels any Glide request still pending for the previous card before the placeholder
            // is shown.
            Glide.with(image).clear(image)
            image.setImageResource(R.drawable.placeholder)
            
            if (!card.imageUrl.isNullOrBlank()) {
                Glide.with(image.context)
                    .load(card.imageUrl)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(image)
            } else {
                val tmdbId = card.content?.tmdbId
                // Content type is matched case-insensitively, so "Episode" becomes "tv". A null or
                // unrecognised type falls back to "movie".
                val type = when (card.content?.type?.lowercase()) {
                    "movie" -> "movie"
                    "series", "episode", "tv" -> "tv"
                    else -> "movie" // Default to movie for unknown types
                }
                // A null id, or an id of zero or below, skips the lookup and keeps the
                // placeholder.
                if (tmdbId != null && tmdbId > 0) {
                    // The callback can arrive after the holder has been rebound. It therefore
                    // posts to the view and checks boundCard again before loading.
                    TmdbApi.fetchPosterPath(tmdbId, type) { path ->
                        image.post { if (boundCard === card) loadCardImage(this, path) }
                    }
                }
            }
            title.text = card.title
            subtitle.text = card.subtitle
            
            // Set up focus change listener for animations
            itemView.setOnFocusChangeListener { view, hasFocus ->
                onCardFocusChanged(view, hasFocus)
            }
            
            // Set up click listener
            itemView.setOnClickListener { view ->
                handleCardClick(card, this@TvCardsAdapter, view)
            }
        }
    }

    companion object {
        // Static entry points of the merged lambda classes (AdapterCallback, MultiTaskRunnable,
        // DispatchClickListener, FocusChangeDispatcher); the holder's own methods do the work.
        @JvmStatic
        fun loadCardImage(vh: CardVH, path: String?): Any {
            vh.loadCardImage(vh, path)
            return Unit
        }

        @JvmStatic
        fun loadCardImageWithGlide(vh: CardVH, url: String) = vh.loadCardImageWithGlide(vh, url)

        @JvmStatic
        fun handleCardClick(card: TvCard, adapter: TvCardsAdapter, view: View) {
            card.onClick?.invoke() ?: card.content?.let { adapter.onCardClick(it) }
        }

        @JvmStatic
        fun onCardFocusChanged(view: View, hasFocus: Boolean) {
            view.animate().scaleX(if (hasFocus) 1.02f else 1f).scaleY(if (hasFocus) 1.02f else 1f).setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 4f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardVH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tv_card, parent, false)
        return CardVH(view)
    }

    override fun onBindViewHolder(holder: CardVH, position: Int) {
        holder.bind(cards[position])
    }

    override fun getItemCount(): Int = cards.size
}
