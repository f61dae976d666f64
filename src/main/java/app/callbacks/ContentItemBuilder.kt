/*
 * Adds one ContentItem to a list shared by a batch of builders and refreshes the adapter once the
 * batch is complete. Every builder in a batch gets the same items list, counter Ref and source
 * list. The builder whose run brings the counter to list.size sorts the items and calls
 * notifyDataSetChanged. Constructor parameter order picks the mode, which decides how the stored
 * strings map onto ContentItem fields and which rank argument the comparator receives.
 */
package app.callbacks

import app.feed.FavoritesAdapter
import com.jalritra.plus.model.ContentItem

class ContentItemBuilder private constructor(
    private val mode: Int,
    private val title: String?,
    private val itemId: Int,
    private val items: ArrayList<ContentItem>,
    private var description: String?,
    private val item: ContentItem?,
    private var poster: String?,
    private val extra: String?,
    private val url: String?,
    private val counter: kotlin.jvm.internal.Ref.IntRef,
    private val list: List<*>,
    private val adapter: FavoritesAdapter,
    private val sortMap: Map<String, Int>
) : Runnable {

    constructor(
        title: String?,
        itemId: Int,
        items: ArrayList<ContentItem>,
        description: String?,
        item: ContentItem?,
        poster: String?,
        extra: String?,
        url: String?,
        counter: kotlin.jvm.internal.Ref.IntRef,
        list: List<*>,
        adapter: FavoritesAdapter,
        sortMap: Map<String, Int>
    ) : this(1, title, itemId, items, description, item, poster, extra, url, counter, list, adapter, sortMap)

    constructor(
        items: ArrayList<ContentItem>,
        itemId: Int,
        title: String?,
        item: ContentItem?,
        description: String?,
        poster: String?,
        extra: String?,
        url: String?,
        counter: kotlin.jvm.internal.Ref.IntRef,
        list: List<*>,
        adapter: FavoritesAdapter,
        sortMap: Map<String, Int>
    ) : this(0, title, itemId, items, description, item, poster, extra, url, counter, list, adapter, sortMap)

    /**
     * Nothing here is synchronized, so all builders sharing one items list and counter must run on
     * the same thread.
     */
    override fun run() {
        when (mode) {
            0 -> {
                // Each field falls back from its argument to the matching field of item, then to a
                // default; with title and item both null the title is Filme.
                val builtTitle = title ?: item?.title ?: "Filme"
                val overview = description ?: item?.overview.orEmpty()
                val posterPath = poster ?: item?.posterPath.orEmpty()
                items.add(
                    ContentItem(
                        id = "",
                        tmdbId = itemId,
                        title = builtTitle,
                        overview = overview,
                        posterPath = posterPath,
                        backdropPath = item?.backdropPath.orEmpty(),
                        type = extra.orEmpty(),
                        viewingLink = url.orEmpty(),
                        views = item?.views ?: 0,
                        addedAt = item?.addedAt.orEmpty(),
                        isPremium = item?.isPremium ?: false,
                        isKids = item?.isKids ?: false
                    )
                )
                counter.element += 1
                // Only the run whose increment makes the counter exactly list.size finishes the
                // batch: for a list of 3, the third run sorts and notifies. Sorting is skipped for
                // a single item, and a counter that never reaches list.size leaves the adapter
                // unrefreshed.
                if (counter.element == list.size) {
                    if (items.size > 1) items.sortWith(ContentItemRankComparator(sortMap, 3))
                    adapter.notifyDataSetChanged()
                }
            }
            else -> {
                // In this mode the stored strings fill other fields. title becomes the viewing
                // link, or a fallback built from itemId when title is empty. description becomes
                // the title (then item.title, then Série), poster the overview, extra the poster
                // path and url the type.
                val builtTitle = title!!.takeIf { it.isNotEmpty() } ?: "https://cdn.example/tv/$itemId"
                val overview = description ?: item?.title ?: "Série"
                val posterPath = poster ?: item?.overview.orEmpty()
                val logoPath = extra ?: item?.posterPath.orEmpty()
                items.add(
                    ContentItem(
                        id = "",
                        tmdbId = itemId,
                        title = overview,
                        overview = posterPath,
                        posterPath = logoPath,
                        backdropPath = item?.backdropPath.orEmpty(),
                        type = url.orEmpty(),
                        viewingLink = builtTitle,
                        views = item?.views ?: 0,
                        addedAt = item?.addedAt.orEmpty(),
                        isPremium = item?.isPremium ?: false,
                        isKids = item?.isKids ?: false
                    )
                )
                counter.element += 1
                if (counter.element == list.size) {
                    // Same completion rule as mode 0, but the comparator gets 4 instead of 3.
                    if (items.size > 1) items.sortWith(ContentItemRankComparator(sortMap, 4))
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
