/*
 * Drives one RecyclerView in one of five modes fixed at construction by type: downloads mixing
 * movies and series groups, episode downloads, a channel catalog, admin categories, or chat rooms.
 * Each public constructor fills the four untyped slots differently, and every override casts them
 * back by type, so source, items and callback mean different things in each mode. getItemViewType
 * splits only mode 0 into movie and series rows, and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills the views and attaches fresh listeners on every bind, so a
 * recycled holder gets handlers for its new row. updateItems swaps in new rows and the episode
 * metadata map, then redraws the whole list.
 */
package app.download

import app.feed.AnimatedClickListener
import app.feed.CatalogItemViewHolder
import app.feed.CategoryClickListener
import app.feed.CategoryViewHolder
import app.feed.ChannelClickListener
import app.feed.SearchResultViewHolder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ChannelAdminCallback
import app.callbacks.ChannelOrProfileCallback
import app.callbacks.ChatRoomCallback
import app.callbacks.ClickActionListener
import app.callbacks.SeriesAdapter
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.CanalCategoria
import com.jalritra.plus.model.Channel
import com.jalritra.plus.repository.ChatRoom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import app.callback.CallbackDispatcher
import series.OnSeriesOpenListener
import util.ChannelFavorites as BiometricCallback

// type selects the list shown: 0 downloads, 1 episodes, 2 channels, 3 categories, otherwise chat rooms
class MediaListAdapter private constructor(
    @JvmField val type: Int, @JvmField var source: Any, @JvmField val items: Any, @JvmField var callback: Any?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Mode 0: the play dispatcher goes into source, rows go into a fresh ArrayList, and the
     * series-open listener goes into callback for series group clicks.
     */
    constructor(onPlayClick: CallbackDispatcher, onSeriesOpen: OnSeriesOpenListener) : this(
        0, onPlayClick, ArrayList<Any>(), onSeriesOpen
    )

    /**
     * Mode 1: callback starts as an empty episode map, so rows bound before updateItems fall back
     * to the item title and load no still image.
     */
    constructor(onPlayClick: CallbackDispatcher) : this(
        1, onPlayClick, ArrayList<Any>(), emptyMap<Int, Pair<String?, String?>>()
    )

    /**
     * Mode 2: the channel list is kept by reference as items, so outside changes show after a
     * notify call; the two callbacks are stored in source and callback.
     */
    constructor(channels: ArrayList<Channel>, callback: ChannelOrProfileCallback, adapter: SeriesAdapter) : this(
        2, callback, channels, adapter
    )

    /**
     * Refills the existing items list in place and replaces callback with episodeInfo, which is
     * keyed by episode number and holds a name and still path pair. The cast requires items to be
     * the ArrayList supplied by the mode 0, 1 or 2 constructors.
     */
    fun updateItems(newItems: List<Any>, episodeInfo: Map<Int, Pair<String?, String?>>) {
        (items as ArrayList<Any>).apply {
            this.clear()
            this.addAll(newItems)
        }
        this.callback = episodeInfo
        // A full refresh, since no per-row diff is computed.
        notifyDataSetChanged()
    }

    /**
     * Modes 0 to 2 count the items list; modes 3 and 4 count source, because that is where their
     * rows live.
     */
    override fun getItemCount(): Int {
        return when (type) {
            0 -> (items as ArrayList<*>).size
            1 -> (items as ArrayList<*>).size
            2 -> (items as ArrayList<*>).size
            3 -> (source as List<*>).size
            else -> (source as List<*>).size
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when (type) {
            // Only mode 0 mixes row kinds: MovieItem gives view type 0 and SeriesItem gives 1, and
            // onCreateViewHolder maps these back to layouts.
            0 -> {
                val item = (items as ArrayList<*>)[position] as ListEntry
                when (item) {
                    is MovieItem -> 0
                    is SeriesItem -> 1
                }
            }

            else -> super.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                val item = (items as ArrayList<*>)[position] as ListEntry
                when (item) {
                    is MovieItem -> {
                        // View type 0 guarantees a DownloadViewHolder here; the play dispatcher
                        // comes from source.
                        val viewHolder = holder as DownloadViewHolder
                        val downloadItem = item.item
                        val callback = source as CallbackDispatcher
                        val cancelButton = viewHolder.buttonCancel
                        val retryButton = viewHolder.buttonRetry
                        val playButton = viewHolder.buttonPlay
                        val statusText = viewHolder.textStatus
                        val thumbnail = viewHolder.imagePoster
                        val progressBar = viewHolder.progressBar
                        val progress = downloadItem.progress
                        val status = downloadItem.status
                        // Values starting with http are used as given; anything else is treated as
                        // a TMDB path and prefixed with the w342 poster base, so "/abc.jpg"
                        // becomes that base plus "/abc.jpg". A null poster stays null.
                        val poster = downloadItem.posterPath?.let {
                            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w342$it"
                        }
                        Glide.with(thumbnail).load(poster).placeholder(R.drawable.placeholder).into(thumbnail)
                        // Falls back to a generic label when the download has no title.
                        viewHolder.textTitle.text = downloadItem.title ?: "Filme"
                        // Known statuses get Portuguese labels, with the progress appended while
                        // running; any other status, such as pending, is shown raw.
                        statusText.text = when (status) {
                            "running" -> "Baixando $progress%"
                            "success" -> "Concluído"
                            "failed" -> "Falhou"
                            "canceled" -> "Cancelado"
                            else -> status
                        }
                        // The bar shows only while running. With no known total size it spins
                        // indeterminately, and progress is clamped, so 120 shows as 100 and -5
                        // shows as 0.
                        progressBar.visibility = if (status == "running") View.VISIBLE else View.GONE
                        progressBar.isIndeterminate = downloadItem.totalBytes <= 0L
                        progressBar.progress = progress.coerceIn(0, 100)
                        val path = downloadItem.localPath
                        // Play needs both a finished download and a non-blank local path.
                        playButton.visibility =
                            if (status == "success" && !path.isNullOrBlank()) View.VISIBLE else View.GONE
                        // The last argument is 0 here and 1 in the episode branch, so one listener
                        // class serves both row kinds.
                        playButton.setOnClickListener(CallbackClickListener(callback, downloadItem, 0))
                        // Reads the values back from the views, so the log records what the row
                        // actually displays.
                        Log.d(
                            "DownloadsUI",
                            "bind(Movie): id=${downloadItem.id} uiStatus='${statusText.text}' uiProgress=${progressBar.progress} visible=${progressBar.visibility == View.VISIBLE}"
                        )
                        // Retry appears only for failed downloads and cancel only for running or
                        // pending ones; retry, cancel and overflow share one listener class, told
                        // apart by codes 0, 1 and 2.
                        retryButton.visibility = if (status == "failed") View.VISIBLE else View.GONE
                        retryButton.setOnClickListener(DownloadItemClickListener(viewHolder, downloadItem, 0))
                        cancelButton.visibility = if (status == "running" || status == "pending") View.VISIBLE else View.GONE
                        cancelButton.setOnClickListener(DownloadItemClickListener(viewHolder, downloadItem, 1))
                        // Long-click codes differ by row kind: 0 for movie, 1 for series group, 2
                        // for episode and 4 for chat room.
                        viewHolder.itemView.setOnLongClickListener(DownloadItemLongClickListener(0, viewHolder, downloadItem))
                        viewHolder.buttonOverflow.setOnClickListener(DownloadItemClickListener(viewHolder, downloadItem, 2))
                    }

                    is SeriesItem -> {
                        // View type 1 guarantees a CountViewHolder; callback must still be the
                        // OnSeriesOpenListener given to the mode 0 constructor.
                        val viewHolder = holder as CountViewHolder
                        val seriesItem = item.group
                        val callback = callback as OnSeriesOpenListener
                        val thumbnail = viewHolder.imagePoster
                        val episodeList = seriesItem.episodes
                        // Same rule as movie posters: full URLs pass through, and paths get the
                        // TMDB w342 base.
                        val poster = seriesItem.poster?.let {
                            if (it.startsWith("http")) it else "https://image.tmdb.org/t/p/w342$it"
                        }
                        Glide.with(thumbnail).load(poster).placeholder(R.drawable.placeholder).into(thumbnail)
                        viewHolder.textTitle.text = seriesItem.title ?: "Série"
                        // Counts distinct non-null season numbers, so episodes in seasons 1, 1 and
                        // 2, plus one with no season, give 2 seasons and 4 episodes.
                        val seasonCount = episodeList.mapNotNull { it.season }.toSet().size
                        val episodeCount = episodeList.size
                        viewHolder.textCount.text = "$seasonCount temp • $episodeCount eps"
                        // The whole row is the click target for opening the group through the
                        // series listener.
                        viewHolder.itemView.setOnClickListener(ClickActionListener(13, callback, seriesItem))
                        viewHolder.itemView.setOnLongClickListener(DownloadItemLongClickListener(1, viewHolder, seriesItem))
                    }
                }
            }

            1 -> {
                val viewHolder = holder as DownloadViewHolder2
                // Episode rows are plain DownloadItem objects, not ListEntry wrappers.
                val downloadItem = (items as ArrayList<*>)[position] as DownloadItem
                // A missing episode number becomes 0, which is used both for the metadata lookup
                // and for the label.
                val episodeNumber = downloadItem.episode ?: 0
                // Here callback is the map set by updateItems, and a missing key leaves the name
                // and still path null. The displayed name prefers the map's name, then the
                // download title, then a generic label.
                val episodeData = (callback as Map<*, *>)[episodeNumber] as Pair<*, *>?
                val tmdbName = episodeData?.first as String?
                val stillPath = episodeData?.second as String?
                val displayName = tmdbName ?: downloadItem.title ?: "Episódio"
                val callback = source as CallbackDispatcher
                val cancelButton = viewHolder.cancelButton
                val retryButton = viewHolder.retryButton
                val playButton = viewHolder.playButton
                val thumbnail = viewHolder.thumbnail
                val indicatorCircle = viewHolder.indicatorCircle
                val progress = downloadItem.progress
                val status = downloadItem.status
                val seasonNumber = downloadItem.season ?: 0
                // Pads to two digits without truncating: season 3, episode 7 gives S03E07, while
                // episode 123 stays 123.
                val seasonStr = seasonNumber.toString().padStart(2, '0')
                val episodeStr = episodeNumber.toString().padStart(2, '0')
                viewHolder.titleText.text = "S${seasonStr}E$episodeStr • $displayName"
                // The still path is always prefixed with the TMDB w300 base; when there is no
                // still, null is loaded.
                val stillUrl = stillPath?.let { "https://image.tmdb.org/t/p/w300$it" }
                Glide.with(thumbnail).load(stillUrl).placeholder(R.drawable.placeholder).into(thumbnail)
                // Only three statuses are translated here; pending and canceled are shown raw.
                viewHolder.statusText.text = when (status) {
                    "running" -> "Baixando $progress%"
                    "success" -> "Concluído"
                    "failed" -> "Falhou"
                    else -> status
                }
                // The linear bar is always hidden in this layout; the circular indicator shows
                // progress instead, for running and pending downloads.
                viewHolder.progressBar.visibility = View.GONE
                indicatorCircle.visibility =
                    if (status == "running" || status == "pending") View.VISIBLE else View.GONE
                indicatorCircle.isIndeterminate = downloadItem.totalBytes <= 0L
                // Progress is set only when the total size is known, which leaves an indeterminate
                // circle untouched.
                if (!indicatorCircle.isIndeterminate) {
                    indicatorCircle.progress = progress.coerceIn(0, 100)
                }
                Log.d("DownloadsDebug", "bind(Episode): id=${downloadItem.id} status=$status progress=$progress")
                val path = downloadItem.localPath
                playButton.visibility =
                    if (status == "success" && !path.isNullOrBlank()) View.VISIBLE else View.GONE
                // Same visibility rules as movie rows, with episode-specific listeners for retry,
                // cancel and overflow.
                playButton.setOnClickListener(CallbackClickListener(callback, downloadItem, 1))
                retryButton.visibility = if (status == "failed") View.VISIBLE else View.GONE
                retryButton.setOnClickListener(EpisodeClickListener(viewHolder, downloadItem, 0))
                cancelButton.visibility = if (status == "running" || status == "pending") View.VISIBLE else View.GONE
                cancelButton.setOnClickListener(EpisodeClickListener(viewHolder, downloadItem, 1))
                viewHolder.itemView.setOnLongClickListener(DownloadItemLongClickListener(2, viewHolder, downloadItem))
                viewHolder.overflowButton.setOnClickListener(EpisodeClickListener(viewHolder, downloadItem, 2))
            }

            2 -> {
                // The listener comes from the view holder, which is built with this adapter,
                // rather than from the adapter's slots.
                val viewHolder = holder as CatalogItemViewHolder
                val channel = (items as ArrayList<*>)[position] as Channel
                val callback = viewHolder.listener
                val watchButton = viewHolder.watchButton
                val favoriteIcon = viewHolder.favoriteIcon
                viewHolder.nameText.text = channel.name
                viewHolder.categoryText.text = channel.categoryName
                val logoImage = viewHolder.logoImage
                Glide.with(logoImage.context)
                    .load(channel.logoUrl)
                    .placeholder(R.drawable.ic_movie_tv)
                    .error(R.drawable.ic_movie_tv)
                    .centerCrop()
                    .into(logoImage)
                // Unavailable channels show a label and are drawn at half opacity, but they still
                // receive click listeners.
                viewHolder.premiumIcon.visibility = if (channel.isPremium) View.VISIBLE else View.GONE
                viewHolder.unavailableText.visibility = if (!channel.isAvailable) View.VISIBLE else View.GONE
                viewHolder.itemView.alpha = if (channel.isAvailable) 1.0f else 0.5f
                val context = viewHolder.itemView.context
                // Favorite state is read on each bind by channel id, so a change made elsewhere
                // shows on the next rebind.
                val isFavorite = BiometricCallback.isFavorite(context, channel.id)
                val activeColor = ContextCompat.getColor(context, android.R.color.holo_orange_light)
                val inactiveColor = ContextCompat.getColor(context, android.R.color.darker_gray)
                viewHolder.bindFavorite(activeColor, inactiveColor, isFavorite)
                // Raises the favorite icon in z-order so it draws above overlapping siblings.
                favoriteIcon.bringToFront()
                favoriteIcon.setOnClickListener(
                    AnimatedClickListener(viewHolder, context, channel, callback, activeColor, inactiveColor)
                )
                // Watching needs an available channel with at least one stream URL; codes 0 and 1
                // tell the watch button apart from a tap on the whole row.
                watchButton.isEnabled = channel.isAvailable && channel.streamUrls.isNotEmpty()
                watchButton.setOnClickListener(ChannelClickListener(callback, channel, 0))
                viewHolder.itemView.setOnClickListener(ChannelClickListener(callback, channel, 1))
            }

            3 -> {
                val viewHolder = holder as CategoryViewHolder
                // In this mode categories live in source, and the items slot holds a listener, not
                // rows.
                val category = (source as List<*>)[position] as CanalCategoria
                viewHolder.nameText.text = category.name
                viewHolder.idText.text = "ID: ${category.id}"
                val editButton = viewHolder.editButton
                val callback = viewHolder.listener
                // Edit and delete share one listener class, told apart by codes 0 and 1.
                editButton.setOnClickListener(CategoryClickListener(callback, category, 0))
                viewHolder.deleteButton.setOnClickListener(CategoryClickListener(callback, category, 1))
            }

            else -> {
                val viewHolder = holder as SearchResultViewHolder
                // Chat rooms also come from source, which starts empty and is a var, so a new list
                // can be assigned.
                val chatRoom = (source as List<*>)[position] as ChatRoom
                val callback = viewHolder.adapter
                val avatarImage = viewHolder.avatarImage
                val timeText = viewHolder.timeText
                viewHolder.titleText.text = chatRoom.title
                // A null last message sets empty text, which clears any text left from a recycled
                // row.
                viewHolder.subtitleText.text = chatRoom.lastMessage ?: ""
                val photoUrl = chatRoom.photoUrl
                // Glide loads the avatar only for a non-blank URL; exceptions from starting the
                // load are caught and ignored.
                if (!photoUrl.isNullOrBlank()) {
                    try {
                        Glide.with(viewHolder.itemView.context)
                            .load(photoUrl)
                            .placeholder(android.R.drawable.sym_def_app_icon)
                            .error(android.R.drawable.sym_def_app_icon)
                            .centerCrop()
                            .into(avatarImage)
                    } catch (e: Exception) {
                    }
                } else {
                    // Resets the avatar so a recycled row does not keep another room's photo.
                    avatarImage.setImageResource(android.R.drawable.sym_def_app_icon)
                }
                val timestamp = chatRoom.lastMessageAt
                if (timestamp != null) {
                    // Formats the epoch milliseconds as day/month hour:minute in the device locale
                    // and time zone, building a new formatter on each bind.
                    timeText.text = SimpleDateFormat("dd/MM HH:mm", Locale.getDefault()).format(Date(timestamp))
                    timeText.visibility = View.VISIBLE
                } else {
                    // The time view is hidden rather than blanked when the room has no
                    // last-message timestamp.
                    timeText.visibility = View.GONE
                }
                viewHolder.itemView.setOnClickListener(ClickActionListener(15, callback, chatRoom))
                // This long-click listener receives the holder's adapter, not the holder as in the
                // download rows.
                viewHolder.itemView.setOnLongClickListener(DownloadItemLongClickListener(4, callback, chatRoom))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            0 -> {
                // Any view type other than 0 gets the series group layout.
                if (viewType == 0) {
                    // Inflated with attachToRoot false, because RecyclerView attaches the view
                    // itself.
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_download_movie, parent, false)
                    DownloadViewHolder(itemView)
                } else {
                    val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_download_series_group, parent, false)
                    CountViewHolder(itemView)
                }
            }

            1 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_download_episode, parent, false)
                DownloadViewHolder2(itemView)
            }

            2 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_canal, parent, false)
                // These holders receive the adapter itself.
                CatalogItemViewHolder(this, itemView)
            }

            3 -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_admin_category, parent, false)
                CategoryViewHolder(this, itemView)
            }

            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_chat_room, parent, false)
                SearchResultViewHolder(this, itemView)
            }
        }
    }

    /**
     * Mode 3: categories go into source, the listener argument lands in the items slot, and
     * callback goes into the callback slot.
     */
    constructor(categories: ArrayList<CanalCategoria>, callback: ChannelAdminCallback, listener: ChannelAdminCallback) : this(
        3, categories, listener, callback
    )

    /**
     * Mode 4 starts with no rooms, so getItemCount returns 0 until source is replaced.
     */
    constructor(callback: ChatRoomCallback, listener: ChatRoomCallback) : this(
        4, emptyList<ChatRoom>(), listener, callback
    )
}
