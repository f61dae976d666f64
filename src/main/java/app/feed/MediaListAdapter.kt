/*
 * Adapts one list of movies or series to a RecyclerView, with the mode fixed by the constructor
 * used: 0 for movies, 1 for series. The list mixes content items and ad-slot markers, and one
 * load-more row always follows it. getItemViewType maps each position to 0 for content, 2 for a
 * marker and 1 for the footer, and onCreateViewHolder inflates the holder for that type in the
 * current mode. Binding a content row fills title, year badge and poster from cached data first.
 * When nothing is cached it falls back to TmdbApi or a poster download that reports to a callback
 * holding the holder. Ad rows take the next ad from NativeAdPool's cache, and both constructors
 * enable the stable IDs that getItemId supplies.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads2.NativeAdPool
import app.callbacks.ClickActionListener
import app.callbacks.MovieClickCallback
import app.callbacks.ResultCallback2
import app.callbacks.SeriesCallback
import app.genres.TmdbApi
import cache.AppLog
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ActionListener
import kotlin.Function0 as Callback0
import kotlin.Function1 as Callback2
import java.util.Calendar

class MediaListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // ── Shared ────────────────────────────────────────────────────────────────
    val mode: Int          // 0 = movie, 1 = series
    /**
     * Mixes ContentItem rows with ad-slot marker objects. Markers are found by identity (===), so
     * a slot must hold the exact ListMarkers instance, not an equal copy.
     */
    val items: ArrayList<Any>
    val loadMore: Callback2<Any?, Any?>
    val onClick: Callback0<Any?>
    var loading: Boolean = false
    val pageSize = 24
    var lastId: Int = Int.MAX_VALUE
    var lastPosition: Int = 0
    var currentPage: Int = 0
    /** Set by the screen for non-premium users: an ad slot goes after every [adInterval] items. */
    var showAds: Boolean = false
    var adInterval: Int = 0

    /** Movie constructor */
    constructor(
        items: ArrayList<Any>,
        loadMore: MovieClickCallback,
        onClick: app.callbacks.DispatchingInvoker
    ) : super() {
        this.mode = 0
        this.items = items
        this.loadMore = loadMore
        this.onClick = onClick
        setHasStableIds(true)
    }

    /** Series constructor */
    constructor(
        items: ArrayList<Any>,
        loadMore: SeriesCallback,
        onClick: app.callbacks.DispatchingInvoker
    ) : super() {
        this.mode = 1
        this.items = items
        this.loadMore = loadMore
        this.onClick = onClick
        setHasStableIds(true)
    }

    /**
     * Both modes add one trailing load-more row. For example, 24 items give 25 rows with the
     * footer at position 24, and an empty list still shows the footer alone.
     */
    override fun getItemCount(): Int = when (mode) {
        0    -> items.size + 1
        else -> items.size + 1
    }

    /**
     * The stable ID depends on the row kind. A ContentItem uses tmdbId when it is positive, else
     * the hash of its id. An ad slot at position 5 gets Long.MIN_VALUE + 5, so slot IDs sit at the
     * far negative end. Any other object uses its position, and the footer always gets
     * Long.MAX_VALUE.
     */
    override fun getItemId(position: Int): Long = when (mode) {
        0    -> if (position < items.size) {
                    val item = items[position]
                    if (item === ListMarkers.movieAdSlot) (position + Long.MIN_VALUE)
                    else (if (item is ContentItem) { val id = item; if (id.tmdbId > 0) id.tmdbId.toLong() else id.id.hashCode().toLong() } else position.toLong())
                } else Long.MAX_VALUE
        else -> if (position < items.size) {
                    val item = items[position]
                    if (item === ListMarkers.seriesAdSlot) (position + Long.MIN_VALUE)
                    else (if (item is ContentItem) { val id = item; if (id.tmdbId > 0) id.tmdbId.toLong() else id.id.hashCode().toLong() } else position.toLong())
                } else Long.MAX_VALUE
    }

    override fun getItemViewType(position: Int): Int = when (mode) {
        // Types 0, 1 and 2 here must match the cases in onCreateViewHolder, which throws on any
        // other value.
        0    -> when { position < items.size -> if (items[position] === ListMarkers.movieAdSlot) 2 else 0; else -> 1 }
        else -> when { position < items.size -> if (items[position] === ListMarkers.seriesAdSlot) 2 else 0; else -> 1 }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            // ── Movie ──────────────────────────────────────────────────────
            0 -> when (holder) {
                is MovieViewHolder -> {
                    // Precondition: every row before the footer that is not the ad marker is a
                    // ContentItem; otherwise this cast throws.
                    val item    = items[position] as ContentItem
                    val img     = holder.poster
                    holder.tmdbId = item.tmdbId
                    holder.title.setText(item.title)
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
                    val cachedAno   = item.ano?.trim() ?: ""
                    // A non-blank ano is bound directly. A blank or null one binds the badge with
                    // null first, then asks TmdbApi.fetchDetailsCached, whose result goes to
                    // ResultCallback2 with this holder, item and year.
                    if (cachedAno.isNotEmpty()) { MovieViewHolder.bindYearBadge(holder, currentYear, cachedAno) }
                    else { MovieViewHolder.bindYearBadge(holder, currentYear, null); TmdbApi.fetchDetailsCached(item.tmdbId, "movie", ResultCallback2(holder, item, currentYear, 25)) }
                    val context = holder.itemView.context
                    // The poster cache key is tmdbId when positive, else the absolute hash of the
                    // id. An item with tmdbId 0 and id hash -42 uses key 42, and the series branch
                    // builds its key the same way.
                    val posterFile = AppLog.posterFile(context, if (item.tmdbId > 0) item.tmdbId else Math.abs(item.id.hashCode()))
                    val cached = AppLog.loadBitmap(posterFile)
                    if (cached != null) { img.setImageBitmap(cached) }
                    else {
                        val url = item.posterPath?.takeIf { it.startsWith("http", true) }
                        // The placeholder is set before any download starts, so a reused holder
                        // does not keep showing the previous row's poster. Only a posterPath
                        // starting with http, in any letter case, is downloaded directly; any
                        // other value falls back to looking the path up by tmdbId.
                        if (!url.isNullOrEmpty()) { img.setImageResource(R.drawable.ic_movie_tv); AppLog.downloadPoster(url, posterFile, ImageCallback(holder, 0)) }
                        else { img.setImageResource(R.drawable.ic_movie_tv); TmdbApi.fetchPosterPath(item.tmdbId, "movie", ActionListener(19, posterFile, ImageCallback(holder, 1))) }
                    }
                    // The click listener is replaced on each bind, so it always carries the item
                    // now at this position.
                    holder.itemView.setOnClickListener(ClickActionListener(20, holder.adapterRef, item))
                }
                is NativeAdHolder -> {
                    val headline  = holder.adHeadline
                    val adView    = holder.adView
                    val context   = holder.itemView.context
                    val cache     = NativeAdPool.getCache(context)
                    val nativeAd  = cache.nextAd()
                    // INVISIBLE, not GONE, keeps the slot's space when the pool has no ad ready,
                    // so the rows around it do not shift.
                    if (nativeAd == null) { holder.itemView.visibility = View.INVISIBLE }
                    else {
                        holder.itemView.visibility = View.VISIBLE
                        adView.setMediaView(holder.adMedia)
                        adView.setHeadlineView(headline)
                        // A null ad headline falls back to the app name.
                        headline.text = nativeAd.headline ?: context.getString(R.string.app_name)
                        adView.setNativeAd(nativeAd)
                    }
                }
                is LoadMoreViewHolder2 -> {
                    // The load-more button gets its listener here, bound to the adapter reference
                    // held by the holder.
                    holder.loadMoreButton.setOnClickListener(app.callbacks.MergedClickListener(holder.adapterRef, 14))
                }
                else -> {}
            }
            // ── Series ─────────────────────────────────────────────────────
            else -> when (holder) {
                is SeriesViewHolder -> {
                    // Series rows repeat the movie steps with the tv media type, the series
                    // holders and BitmapPostCallback.
                    val item    = items[position] as ContentItem
                    val img     = holder.posterImage
                    holder.tmdbId = item.tmdbId
                    holder.titleText.setText(item.title)
                    val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
                    val cachedAno   = item.ano?.trim() ?: ""
                    if (cachedAno.isNotEmpty()) { SeriesViewHolder.bindYearBadge(holder, currentYear, cachedAno) }
                    else { SeriesViewHolder.bindYearBadge(holder, currentYear, null); TmdbApi.fetchDetailsCached(item.tmdbId, "tv", ResultCallback2(holder, item, currentYear, 26)) }
                    val context = holder.itemView.context
                    val posterFile = AppLog.posterFile(context, if (item.tmdbId > 0) item.tmdbId else Math.abs(item.id.hashCode()))
                    val cached = AppLog.loadBitmap(posterFile)
                    if (cached != null) { img.setImageBitmap(cached) }
                    else {
                        val url = item.posterPath?.takeIf { it.startsWith("http", true) }
                        if (!url.isNullOrEmpty()) { img.setImageResource(R.drawable.ic_movie_tv); AppLog.downloadPoster(url, posterFile, BitmapPostCallback(holder, 0)) }
                        else { img.setImageResource(R.drawable.ic_movie_tv); TmdbApi.fetchPosterPath(item.tmdbId, "tv", ActionListener(20, posterFile, BitmapPostCallback(holder, 1))) }
                    }
                    holder.itemView.setOnClickListener(ClickActionListener(22, holder.adapter, item))
                }
                is NativeAdViewHolder -> {
                    val headline = holder.adHeadline
                    val nativeAd = holder.nativeAdView
                    val context  = holder.itemView.context
                    val cache    = NativeAdPool.getCache(context)
                    val ad       = cache.nextAd()
                    if (ad == null) { holder.itemView.visibility = View.INVISIBLE }
                    else {
                        holder.itemView.visibility = View.VISIBLE
                        nativeAd.setMediaView(holder.adMedia)
                        nativeAd.setHeadlineView(headline)
                        headline.text = ad.headline ?: context.getString(R.string.app_name)
                        nativeAd.setNativeAd(ad)
                    }
                }
                is LoadMoreViewHolder -> {
                    holder.loadMoreButton.setOnClickListener(app.callbacks.MergedClickListener(holder.adapter, 15))
                }
                else -> {}
            }
        }
    }

    /**
     * Movie and series modes inflate their own item and load-more layouts but share
     * item_native_ad, and any view type outside 0 to 2 throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> when (viewType) {
                0    -> MovieViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_filme, parent, false))
                1    -> LoadMoreViewHolder2(this, LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false))
                2    -> NativeAdHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_native_ad, parent, false))
                else -> throw IllegalArgumentException("Tipo de view desconhecido")
            }
            else -> when (viewType) {
                0    -> SeriesViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_serie, parent, false))
                1    -> LoadMoreViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_load_more_series, parent, false))
                2    -> NativeAdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_native_ad, parent, false))
                else -> throw IllegalArgumentException("Tipo de view desconhecido")
            }
        }
    }
}
