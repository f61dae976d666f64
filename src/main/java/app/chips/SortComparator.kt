/*
 * Orders lists of several unrelated model types with one Comparator, choosing the field and
 * direction by kind. Each branch casts both arguments to the type it expects, so an instance must
 * only compare items of that type or it throws ClassCastException. Null names, titles, timestamps
 * and years are replaced by a default before comparing, and that default decides whether such
 * items sort first or last.
 */
package app.chips

import android.view.View
import app.callbacks.SeasonItem
import app.feed.GroupedRequest
import com.jalritra.plus.AdminSessionsMonitorActivity
import com.jalritra.plus.ChannelAgg
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.model.Canal
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.XtreamVodSource
import java.util.Locale

class SortComparator : Comparator<Any?> {
    @JvmField
    val kind: Int

    constructor(kind: Int) {
        this.kind = kind
    }

    // The activity is not retained; only the kind selects the ordering.
    constructor(activity: FilmesActivity, kind: Int) {
        this.kind = kind
    }

    public override fun compare(obj: Any?, obj2: Any?): Int {
        when (kind) {
            // Kind 0 sorts views top to bottom by their top edge in pixels.
            0 -> return ((obj as View).getTop() - (obj2 as View).getTop())
            // Kinds 1 and 2 order RecyclerView internals; they are kept in SortComparatorLibrary.
            // Orders by session count, largest first.
            3 -> return ((obj2 as ChannelAgg).sessions.size.compareTo((obj as ChannelAgg).sessions.size))
            // Kinds 4 and 5 compare names lowercased with the default locale, ascending and
            // descending.
            4 -> return ((obj as ChannelAgg).name.lowercase().compareTo((obj2 as ChannelAgg).name.lowercase()))
            5 -> return ((obj2 as ChannelAgg).name.lowercase().compareTo((obj as ChannelAgg).name.lowercase()))
            // Most recently seen comes first; a null lastSeenAt counts as 0, so such records end
            // up last.
            6 -> return ((((obj2 as AdminSessionsMonitorActivity.SessionRecord).lastSeenAt ?: 0L).compareTo(((obj as AdminSessionsMonitorActivity.SessionRecord).lastSeenAt ?: 0L))))
            // A null name becomes an empty string, which sorts before any other name.
            7 -> return (((obj as Canal).name?.lowercase(Locale.ROOT) ?: "").compareTo(((obj2 as Canal).name?.lowercase(Locale.ROOT) ?: "")))
            // Kinds 8 and 10 both sort seasons by ascending number; kind 9 sorts episodes
            // ascending.
            8 -> return (((obj as SeasonItem).seasonNumber.compareTo((obj2 as SeasonItem).seasonNumber)))
            9 -> return (((obj as XtreamVodSource.SeriesEpisode).episode.compareTo((obj2 as XtreamVodSource.SeriesEpisode).episode)))
            10 -> return (((obj as SeasonItem).seasonNumber.compareTo((obj2 as SeasonItem).seasonNumber)))
            // When parseYear returns null, kind 11 substitutes Int.MAX_VALUE and kind 12
            // substitutes 0, so undated items go last in both: years 2001, none and 1999 sort as
            // 1999, 2001, none for kind 11 and as 2001, 1999, none for kind 12.
            11 -> return (FilmesActivity.parseYear((obj as ContentItem).ano) ?: 2147483647).compareTo((FilmesActivity.parseYear((obj2 as ContentItem).ano) ?: 2147483647))
            12 -> return (FilmesActivity.parseYear((obj2 as ContentItem).ano) ?: 0).compareTo((FilmesActivity.parseYear((obj as ContentItem).ano) ?: 0))
            // Kind 13 puts the oldest addedAt first; kinds 14 to 24 all put the newest first.
            13 -> return (((obj as ContentItem).addedAt.compareTo((obj2 as ContentItem).addedAt)))
            14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 -> return (((obj2 as ContentItem).addedAt.compareTo((obj as ContentItem).addedAt)))
            // Titles are trimmed and lowercased with Locale.ROOT, with null treated as empty; kind
            // 27 is the same comparison reversed.
            25 -> return ((((obj as GroupedRequest).title ?: "").trim().lowercase(Locale.ROOT)).compareTo((((obj2 as GroupedRequest).title ?: "").trim().lowercase(Locale.ROOT))))
            // compareValues orders a null latestTs before any value, so such groups lead.
            26 -> return compareValues((obj as GroupedRequest).latestTs, (obj2 as GroupedRequest).latestTs)
            27 -> return ((((obj2 as GroupedRequest).title ?: "").trim().lowercase(Locale.ROOT)).compareTo((((obj as GroupedRequest).title ?: "").trim().lowercase(Locale.ROOT))))
            // Kind 28 puts the largest count first; any kind not listed, including 1, 2 and
            // anything above 28, reaches the last branch and sorts by boosts, largest first.
            28 -> return (((obj2 as GroupedRequest).count.compareTo((obj as GroupedRequest).count)))
            else -> return (((obj2 as GroupedRequest).boosts.compareTo((obj as GroupedRequest).boosts)))
        }
    }
}
