/*
 * Shows search results as a grid of poster cards on Android TV. Each card gets a title, a type
 * label, a year badge and a poster. When the item lacks a year or a poster path, the holder asks
 * TmdbApi and applies the answer later on the view's thread. It does this only while the holder is
 * still bound to the same item, which boundItem records on every bind. setItems replaces the list
 * and appendItems adds a page at the end. The companion exposes the same badge, poster and click
 * steps as static functions.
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
import java.util.Locale

/**
 * Grade Android TV da busca.
 */
class TvSearchGridAdapter(
    private val onItemClick: (ContentItem) -> Unit
) : RecyclerView.Adapter<TvSearchGridAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only through setItems and appendItems, so the notify calls
     * stay in step with it.
     */
    private val items = mutableListOf<ContentItem>()

    fun setItems(newItems: List<ContentItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Appending 5 items to a list of 10 gives start 10 and notifies the range from 10 to 14. An
     * empty page returns before any notify.
     */
    fun appendItems(moreItems: List<ContentItem>) {
        if (moreItems.isEmpty()) return
        val start = items.size
        items.addAll(moreItems)
        notifyItemRangeInserted(start, moreItems.size)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagePoster: ImageView = itemView.findViewById(R.id.imagePoster)
        private val textTitle: TextView = itemView.findViewById(R.id.textTitle)
        val textYearBadge: TextView = itemView.findViewById(R.id.textYearBadge)
        private val textTypeBar: TextView = itemView.findViewById(R.id.textTypeBar)
        /**
         * An asynchronous reply applies its result only when this still refers to the same item
         * object, because the holder may have been recycled for another item in the meantime.
         */
        private var boundItem: ContentItem? = null

        fun bind(item: ContentItem) {
            boundItem = item
            textTitle.text = item.title
            // The match ignores case, so "TV" and "Series" both show "Série". Any other type shows
            // unchanged.
            val typeLabel = when (item.type.lowercase(Locale.ROOT)) {
                "movie", "filme" -> "Filme"
                "series", "serie", "tv", "série" -> "Série"
                else -> item.type
            }
            // Nunca mostrar vazio na faixa inferior
            textTypeBar.text = typeLabel.ifBlank { "?" }

            // A year made only of spaces counts as missing, so the badge is hidden and the year is
            // fetched.
            val yearFromModel = item.Ano?.trim().orEmpty()
            if (yearFromModel.isNotEmpty()) {
                textYearBadge.visibility = View.VISIBLE
                textYearBadge.text = yearFromModel
            } else {
                textYearBadge.visibility = View.GONE
                TmdbApi.fetchDetailsCached(item.tmdbId, item.type) { details ->
                    val year = details?.releaseDate?.take(4)
                    if (!year.isNullOrBlank()) {
                        // Posted to the view so the badge changes on its own thread, after the
                        // callback has returned.
                        textYearBadge.post {
                            // The update is skipped when the holder no longer has an adapter
                            // position or is bound to another item.
                            if (adapterPosition != RecyclerView.NO_POSITION && boundItem === item) {
                                textYearBadge.visibility = View.VISIBLE
                                textYearBadge.text = year
                            }
                        }
                    }
                }
            }

            val poster = item.posterPath
            if (!poster.isNullOrEmpty()) {
                // A value that already starts with "http" is used as is. Otherwise it is treated
                // as a TMDB path and gets the w342 image base in front.
                val full = if (poster.startsWith("http")) poster else "https://image.tmdb.org/t/p/w342$poster"
                Glide.with(imagePoster.context)
                    .load(full)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(imagePoster)
            } else if (item.tmdbId != null && item.type.isNotEmpty()) {
                // Cancels any Glide load still pending from a previous item, so it cannot replace
                // the placeholder shown while the path is fetched.
                Glide.with(imagePoster.context).clear(imagePoster)
                imagePoster.setImageResource(R.drawable.placeholder)
                TmdbApi.fetchPosterPath(item.tmdbId, item.type) { path ->
                    val full = path?.let { "https://image.tmdb.org/t/p/w342$it" }
                    if (!full.isNullOrEmpty()) {
                        imagePoster.post {
                            // Drops the result when the holder now shows a different item.
                            if (boundItem !== item) return@post
                            Glide.with(imagePoster.context)
                                .load(full)
                                .placeholder(R.drawable.placeholder)
                                .error(R.drawable.placeholder)
                                .centerCrop()
                                .into(imagePoster)
                        }
                    } else {
                        // An empty or missing path leaves the placeholder, again only for the same
                        // bound item.
                        imagePoster.post { if (boundItem === item) imagePoster.setImageResource(R.drawable.placeholder) }
                    }
                }
            } else {
                // Reached when there is neither a poster path nor a usable tmdbId and type.
                imagePoster.setImageResource(R.drawable.placeholder)
            }

            // The listener is replaced on every bind, so a click always reports the item currently
            // shown.
            itemView.setOnClickListener {
                onItemClick(item)
            }
        }
    }

    companion object {
        // Static entry points of DialogDismissAction, HolderStringRunnable, TvDispatchTask and
        // DispatchClickListener.
        @JvmStatic
        fun showYearBadge(holder: ViewHolder, year: String) {
            // Unlike the check in bind, this looks only at the adapter position and not at which
            // item is bound.
            if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                holder.textYearBadge.visibility = View.VISIBLE
                holder.textYearBadge.text = year
            }
        }

        @JvmStatic
        fun postYearBadge(holder: ViewHolder, year: String?): Any {
            // A null or blank year posts nothing. Every call returns Unit.
            if (!year.isNullOrBlank()) holder.textYearBadge.post(HolderStringRunnable(holder, year, 0))
            return Unit
        }

        @JvmStatic
        fun loadPosterImage(holder: ViewHolder, url: String) {
            Glide.with(holder.imagePoster.context).load(url).placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder).centerCrop().into(holder.imagePoster)
        }

        @JvmStatic
        fun resetPosterImage(holder: ViewHolder) {
            holder.imagePoster.setImageResource(R.drawable.placeholder)
        }

        /** A TMDB poster path: loaded when present, else the placeholder. */
        @JvmStatic
        fun loadPoster(holder: ViewHolder, path: String?): Any {
            // Null stays null. Any other path gets the w342 image base in front.
            val full = path?.let { "https://image.tmdb.org/t/p/w342$it" }
            // Both branches post to the poster view instead of running now, using mode 1 for a URL
            // and TvDispatchTask with 4 otherwise.
            if (!full.isNullOrEmpty()) holder.imagePoster.post(HolderStringRunnable(holder, full, 1))
            else holder.imagePoster.post(TvDispatchTask(holder, 4))
            return Unit
        }

        @JvmStatic
        fun dispatchItemClick(adapter: TvSearchGridAdapter, item: ContentItem, view: View) {
            // The view argument is ignored, and only the item reaches the adapter's click
            // callback.
            adapter.onItemClick(item)
        }
    }

    /**
     * Each cell is inflated from item_search_grid, whose ids the holder looks up.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_search_grid, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size
}
