/*
 * Shows content items as poster cards in a RecyclerView and fills in a missing year, genres or
 * poster from TmdbApi. onCreateViewHolder creates a ContentViewHolder for each card, and
 * onBindViewHolder binds it by first showing placeholders and then starting lookups whose results
 * are posted back to the card's views. setItems replaces the whole list and appendItems adds to
 * its end.
 */
package app.feed

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import java.util.Locale
import app.genres.TmdbApi

class ContentAdapter(
    val itemGenres: Map<Int, List<String>>,
    val listener: ((ContentItem) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list read by getItemCount and onBindViewHolder; change it only through setItems or
     * appendItems so the matching notify call is made.
     */
    val items = ArrayList<ContentItem>()


    fun setItems(newItems: List<ContentItem>) {
        items.clear()
        items.addAll(newItems)
        Log.d("ContentItemAdapter", "setItems: count=${items.size} titles=${newItems.joinToString { it.title ?: it.id }}")
        notifyDataSetChanged()
    }


    /**
     * Anexa novos itens
     */
    fun appendItems(moreItems: List<ContentItem>) {
        if (moreItems.isEmpty()) return
        // The old size is the first new position: 20 items plus 5 new ones inserts positions 20 to
        // 24. An empty batch returns above without notifying.
        val start = items.size
        items.addAll(moreItems)
        Log.d("ContentItemAdapter", "appendItems: added=${moreItems.size} start=$start newTotal=${items.size} titles=${moreItems.joinToString { it.title ?: it.id }}")
        notifyItemRangeInserted(start, moreItems.size)
    }

    val hasStableIds = true

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ContentViewHolder

        val item = items[position]

        val categoryText = vh.categoryText
        val posterImage = vh.posterImage
        val yearText = vh.yearText
        // Set before any async work so the click listener and the year check below see the item
        // now bound to this recycled holder.
        vh.item = item

        vh.titleText.text = item.title
        val yearToShow = item.ano?.trim().orEmpty()
        if (yearText != null) {
            if (yearToShow.isNotEmpty()) {
                yearText.visibility = View.VISIBLE
                yearText.text = yearToShow
            } else {
                yearText.visibility = View.GONE
                yearText.text = ""
                // The year is the first four characters of the release date, so "2019-05-03" gives
                // "2019". It is applied only if the holder still shows the same tmdbId and type.
                TmdbApi.fetchDetailsCached(item.tmdbId, item.type) { details ->
                    val year = details?.releaseDate?.take(4)?.takeIf { it.isNotBlank() }
                    if (!year.isNullOrBlank()) {
                        vh.yearText?.let { tv ->
                            tv.post {
                                if (vh.item?.tmdbId == item.tmdbId && vh.item?.type == item.type) {
                                    tv.text = year
                                    tv.visibility = View.VISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }
        // The lowercased type maps to a display label: "TV" becomes "Série" and "movie" becomes
        // "Filme". Any other value is shown unchanged, and a blank type shows "?".
        val typeSafe = when (item.type.lowercase(Locale.ROOT)) {
            "movie", "filme" -> "Filme"
            "tv", "serie", "series", "s\u00e9rie" -> "S\u00e9rie"
            else -> item.type
        }
        vh.typeText.text = if (typeSafe.isBlank()) "?" else typeSafe

        val categoryNames: List<String>? = vh.adapter.itemGenres[item.tmdbId]

        if (!categoryNames.isNullOrEmpty()) {
            val limited = categoryNames
            categoryText.text = limited.joinToString(", ")

        } else {
            // "-" stays unless the lookup below finds genre names; the cache key pairs tmdbId with
            // the lowercased type.
            categoryText.text = "-"

            val id = item.tmdbId
            val type = item.type ?: "movie"
            val callback = ItemBindCallback(vh, 0)
            // Usa os gêneros em cache ou busca na API do TMDB em segundo plano
            val key = id to type.lowercase(Locale.ROOT)
            val cached = TmdbApi.genreCache[key]
            if (cached != null) {
                callback.invoke(cached)
            } else {
                // Only "filme" or "movie" use the movie endpoint; every other type is queried as a
                // TV title.
                val url =
                    if (type.lowercase(Locale.ROOT) == "filme" || type.lowercase(Locale.ROOT) == "movie")
                        "https://api.themoviedb.org/3/movie/$id?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
                    else "https://api.themoviedb.org/3/tv/$id?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
                // The request runs on a new thread so binding does not wait on the network; the
                // callback posts its result to the view.
                Thread { TmdbApi.requestGenres(url, key, callback) }.start()
            }

        }


        val poster = item.posterPath
        if (!poster.isNullOrEmpty()) {
            // Absolute URLs are used as given; a relative path like "/abc.jpg" gets the w500 image
            // base prepended.
            val url =
                if (poster.startsWith("http")) poster
                else "https://image.tmdb.org/t/p/w500$poster"
            Glide.with(posterImage.context)
                .load(url)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .dontAnimate()
                .into(posterImage)
        } else {
            val id = item.tmdbId
            val type = item.type

            if (!type.isNullOrEmpty()) {
                // Clearing cancels any Glide load still pending for this recycled view, so it
                // cannot replace the placeholder with another item's poster.
                Glide.with(posterImage.context).clear(posterImage)
                posterImage.setImageResource(R.drawable.placeholder)
                TmdbApi.fetchPosterPath(id, type, ItemBindCallback(vh, 1))
            } else {
                posterImage.setImageResource(R.drawable.placeholder)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_content, parent, false)
        return ContentViewHolder(this, view)
    }

}
