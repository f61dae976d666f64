/*
 * Shows content items as cards in a grid, and can show six loading cards in their place while the
 * list is empty. Callers replace the list with submitList or setItems, or extend it with
 * appendItems. The loading flag only matters while the list is empty, and then it switches the
 * count, the view type and the binding to the loading layout. Binding fills in the text, resets
 * the image and loads a poster, either from the item's path or through an asynchronous TMDB lookup
 * by id. Focus changes animate the card, clicks are passed to onClick, and Glide requests are
 * cleared when a holder is recycled.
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
import app.util.AppHelpers

/**
 * setItems and appendItems change items in place, so the list the caller passes in here is changed
 * along with the adapter's data.
 */
class TvGridAdapter(
    private var items: MutableList<ContentItem>,
    private val onClick: (ContentItem) -> Unit,
) : RecyclerView.Adapter<TvGridAdapter.VH>() {

    /**
     * This flag has an effect only while items is empty; once there is data, the count, the view
     * type and the binding all ignore it.
     */
    private var showLoadingPlaceholder: Boolean = false

    /**
     * The whole list is replaced without diffing, and every card is bound again.
     */
    fun submitList(list: List<ContentItem>) {
        setItems(list)
    }

    fun setItems(list: List<ContentItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Changing the flag can change the item count, for example from 0 to 6 when the list is empty,
     * so a full refresh is sent.
     */
    fun setLoading(showLoadingPlaceholder: Boolean) {
        this.showLoadingPlaceholder = showLoadingPlaceholder
        notifyDataSetChanged()
    }

    /**
     * An empty list returns early so that no zero-length insert is reported. Otherwise, 10
     * existing items plus 5 new ones are reported as inserted at positions 10 to 14.
     */
    fun appendItems(list: List<ContentItem>) {
        if (list.isEmpty()) return
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    /**
     * Type 1 selects the loading layout in onCreateViewHolder, and every position has the same
     * type at any one time.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showLoadingPlaceholder && items.isEmpty()) 1 else 0
    }

    // While loading with no data, a fixed number of placeholder cards is shown.
    override fun getItemCount(): Int =
        if (showLoadingPlaceholder && items.isEmpty()) 6 else items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = if (viewType == 1) R.layout.item_tv_card_grid_loading else R.layout.item_tv_card_grid
        val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // This is the same test getItemCount uses, so position is 0 to 5 here and items must not
        // be indexed.
        if (showLoadingPlaceholder && items.isEmpty()) {
            holder.bindLoading()
            return
        }
        holder.bind(items[position])
    }

    /**
     * Clearing the Glide request stops a pending poster load from landing on a holder that now
     * shows another item.
     */
    override fun onViewRecycled(holder: VH) {
        super.onViewRecycled(holder)
        val view = holder.itemView.findViewById<ImageView>(R.id.image)
        if (view != null) {
            Glide.with(holder.itemView).clear(view)
        }
    }

    companion object {
        // Static entry points of AdapterCallback, ImageLoadTask, FocusChangeDispatcher and
        // DispatchClickListener.
        @JvmStatic
        fun loadPosterInto(view: ImageView, url: String) {
            Glide.with(view).load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).centerCrop().into(view)
        }

        /** A TMDB poster path for the holder's image, loaded on the UI thread. */
        @JvmStatic
        fun loadPosterImage(vh: VH, posterPath: String?): Any {
            // A null poster path leaves url null, so no load is posted.
            val url = posterPath?.let { "https://image.tmdb.org/t/p/w342$it" }
            val view = vh.itemView.findViewById<ImageView>(R.id.image)
            if (view != null && !url.isNullOrBlank()) view.post(ImageLoadTask(view, url, 0))
            return Unit
        }

        @JvmStatic
        fun animateFocus(view: View, hasFocus: Boolean) {
            // The card grows by 2% over 120 ms and its elevation rises from 4 to 12, the same
            // effect as the listener set in bind.
            view.animate().scaleX(if (hasFocus) 1.02f else 1f).scaleY(if (hasFocus) 1.02f else 1f).setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 4f
        }

        @JvmStatic
        fun dispatchClick(adapter: TvGridAdapter, item: ContentItem, view: View) {
            adapter.onClick(item)
        }
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView? = itemView.findViewById(R.id.image)
        private val title: TextView? = itemView.findViewById(R.id.title)
        private val subtitle: TextView? = itemView.findViewById(R.id.subtitle)
        /**
         * Holds the item most recently bound, and the asynchronous poster callback compares it by
         * identity.
         */
        private var boundItem: ContentItem? = null

        fun bind(ci: ContentItem) {
            boundItem = ci
            title?.text = ci.title ?: ""
            subtitle?.text = ci.genres?.firstOrNull() ?: ci.type ?: ""

            // Always reset to the neutral local placeholder before starting any new image request.
            image?.let {
                Glide.with(it).clear(it)
                it.setImageResource(R.drawable.placeholder)
            }

            // A blank path counts as missing. A path starting with "http" is used as it is, and a
            // relative one such as "/abc.jpg" gets the w342 image base put in front of it.
            val remote = ci.posterPath
                ?.takeIf { it.isNotBlank() }
                ?.let { path -> if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w342$path" }

            if (remote != null) {
                image?.let { view ->
                    AppHelpers.loadImageWithPlaceholder(view, remote, R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(view)
                }
            } else {
                // Without a poster path, look the poster up by TMDB id.
                image?.setImageResource(R.drawable.placeholder)
                val tmdbId = ci.tmdbId
                val type = ci.type
                // For example, "Episode" becomes "episode" and maps to "tv", while a null or
                // unknown type falls back to "movie".
                val requestType = when (type?.lowercase()) {
                    "series", "tv", "episode" -> "tv"
                    else -> "movie"
                }

                // An id of zero or below skips the lookup, and the placeholder stays.
                if (tmdbId > 0) {
                    TmdbApi.fetchPosterPath(tmdbId, requestType) { posterPath ->
                        val url = posterPath?.let { "https://image.tmdb.org/t/p/w342$it" }
                        if (url != null && !url.isBlank()) {
                            image?.let { view ->
                                view.post {
                                    // The holder may have been bound to another item before the
                                    // lookup finished, so a result for an older item is dropped.
                                    // Posting runs the load through the view's UI thread queue.
                                    if (boundItem !== ci) return@post
                                    AppHelpers.loadImageWithPlaceholder(view, url, R.drawable.placeholder)
                                        .error(R.drawable.placeholder)
                                        .centerCrop()
                                        .into(view)
                                }
                            }
                        }
                    }
                }
            }

            // The listeners are set again on every bind, so a click always passes the item
            // currently shown.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.animate()
                    .scaleX(if (hasFocus) 1.02f else 1f)
                    .scaleY(if (hasFocus) 1.02f else 1f)
                    .setDuration(120)
                    .start()
                view.elevation = if (hasFocus) 12f else 4f
            }
            itemView.setOnClickListener {
                onClick(ci)
            }
        }

        /**
         * Loading cards cannot take focus or clicks, so neither reaches them while data is
         * loading.
         */
        fun bindLoading() {
            itemView.isFocusable = false
            itemView.isClickable = false
        }
    }
}
