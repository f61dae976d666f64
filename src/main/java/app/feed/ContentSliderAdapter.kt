/*
 * Binds a list of content posters mixed with native ad rows. A poster row shows its disk-cached
 * bitmap or a placeholder at once. It then loads a poster from a remote URL, or from a path
 * fetched through TmdbApi, and passes the same cache file to the loader. The image tag holds the
 * item id so that late callbacks for a rebound view are dropped. Ad rows take the next ad from a
 * shared pool, and DiffUtil matches content by id and everything else by identity.
 */
package app.feed

import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ads2.NativeAdPool
import app.cache.getPosterCacheFile
import app.cache.loadBitmapFromFile
import app.cache.loadImageFromUrlAndCache
import app.genres.TmdbApi
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import kotlin.math.abs

class ContentSliderAdapter(
    private val listener: (ListItem) -> Unit
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(
    DIFF
) {

    /**
     * The ad marker is compared by identity, so only that exact object gets view type 1, which
     * onCreateViewHolder maps to the ad layout; every other item is bound as a ContentItem.
     */
    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item === ListMarkers.AD) 1 else 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PosterHolder) {
            val item = getItem(position) as ContentItem
            val img = holder.poster
            val title = holder.title
            title.text = item.title ?: ""
            title.visibility = View.VISIBLE

            val ctx = holder.itemView.context
            // Se existir tmdbId use-o, senão fallback para id "legacy"
            val cacheKey = if (item.tmdbId > 0) item.tmdbId else abs(item.id.hashCode())
            val cacheFile = getPosterCacheFile(ctx, cacheKey)
            holder.tmdbId = item.tmdbId
            // Every async callback below checks this tag, so it must be set before any load
            // starts.
            img.tag = item.id

            // ----- MOSTRAR DISK CACHE SE EXISTIR -----
            val cached = loadBitmapFromFile(cacheFile)
            // A cached bitmap is shown but the title stays visible; the network load below still
            // runs and only a successful download hides the title.
            if (cached != null) {
                img.setImageBitmap(cached)
            } else {
                img.setImageResource(R.drawable.placeholder)
            }

            // ----- PRIORIDADE 1: tentar poster_path remoto primeiro -----
            val remote = item.posterPath?.takeIf { it.startsWith("http", ignoreCase = true) }

            // Only a value starting with http, in any case, counts as remote, so a relative path
            // like "/p.jpg" falls through to the TMDB lookup when tmdbId is positive; with
            // neither, the row keeps its cached image or placeholder and its title.
            if (!remote.isNullOrBlank()) {
                loadImageFromUrlAndCache(remote, cacheFile) { bmp ->
                    Handler(Looper.getMainLooper()).post {
                        // Posting to the main looper keeps view changes on the UI thread; the tag
                        // check then drops the result if the row now shows a different item.
                        if (img.tag != item.id) return@post
                        if (bmp != null) {
                            img.setImageBitmap(bmp)
                            holder.title.visibility = View.GONE // Oculta o título se o poster baixou
                        } else {
                            // Catalogue items carry no trailer, so the title stays as the fallback.
                            holder.title.visibility = View.VISIBLE
                        }
                    }
                }

            } else if (item.tmdbId > 0) {
                // ----- PRIORIDADE 2: se não houver poster remoto, buscar TMDB on-demand -----
                TmdbApi.fetchPosterPath(item.tmdbId, item.type) { path ->
                    Handler(Looper.getMainLooper()).post {
                        if (img.tag != item.id) return@post
                        if (!path.isNullOrEmpty()) {
                            // The fetched path is appended directly, so "/p.jpg" becomes the w342
                            // URL ending in /w342/p.jpg.
                            val url = "https://image.tmdb.org/t/p/w342$path"
                            loadImageFromUrlAndCache(url, cacheFile) { bmp ->
                                Handler(Looper.getMainLooper()).post {
                                    if (img.tag != item.id) return@post
                                    if (bmp != null) {
                                        img.setImageBitmap(bmp)
                                        holder.title.visibility = View.GONE
                                    } else {
                                        // Catalogue items carry no trailer, so the title stays as the fallback.
                                        holder.title.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } else {
                            // Catalogue items carry no trailer, so the title stays as the fallback.
                            holder.title.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // clique
            holder.itemView.setOnClickListener {
                // The click hands back the item captured at this bind, replaced on every rebind.
                listener(item)
            }
            return
        }

        if (holder is AdViewHolder) {
            val context = holder.itemView.context
            // Each bind pulls the next ad from the pool rather than keeping one per row; a null
            // result collapses the row.
            val ad = NativeAdPool.getInstance(context).nextAd()
            if (ad == null) {
                holder.itemView.setVisibility(View.GONE)
            } else {
                holder.itemView.setVisibility(View.VISIBLE)
                // Media and headline views are registered on the ad view before setNativeAd
                // attaches the ad; the headline falls back to the app name.
                holder.adView.mediaView = holder.mediaView
                holder.adView.headlineView = holder.headlineView
                holder.headlineView.text = ad.headline ?: context.getString(R.string.app_name)
                holder.adView.setNativeAd(ad)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            AdViewHolder(inflater.inflate(R.layout.item_native_ad, parent, false))
        } else {
            val view = inflater.inflate(R.layout.item_slider_content, parent, false)
            PosterHolder(this, view)
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return when {
                    // Content rows match by id, leaving areContentsTheSame to decide whether to
                    // rebind; markers and other items match only as the same object.
                    oldItem is ContentItem && newItem is ContentItem -> oldItem.id == newItem.id
                    else -> oldItem === newItem
                }
            }

            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean {
                return oldItem == newItem
            }
        }
    }
}
