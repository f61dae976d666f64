/*
 * Compares list entries for DiffUtil, with the comparison picked by the kind fixed at
 * construction. Kind 0 treats entries as Item, 1 as GroupedReport, 2 as ContentItem mixed with a
 * PlaceholderStore entry, and any other kind as Report. areItemsTheSame matches identity keys, and
 * areContentsTheSame then compares content. A kind that does not match the real element type
 * throws ClassCastException.
 */
package app.feed

import androidx.recyclerview.widget.DiffUtil
import app.ads2.Item
import app.callbacks.GroupedReport
import app.callbacks.Report
import com.jalritra.plus.model.ContentItem

class ItemDiffCallback<T : Any>(
    val kind: Int
) : DiffUtil.ItemCallback<T>() {

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> (oldItem as Item) == (newItem as Item)
        1 -> {
            val a = oldItem as GroupedReport
            val b = newItem as GroupedReport
            // Only count and sample decide content equality, so a GroupedReport whose other fields
            // change is not rebound.
            a.count == b.count && a.sample.equals(b.sample)
        }
        2 -> {
            // Entries that are not ContentItem, such as the placeholder, count as unchanged only
            // when they are the same reference.
            if (oldItem is ContentItem && newItem is ContentItem) oldItem == newItem else oldItem === newItem
        }
        else -> {
            (oldItem as Report) == (newItem as Report)
        }
    }

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (kind) {
        0 -> (oldItem as Item).itemId == (newItem as Item).itemId
        1 -> {
            val a = oldItem as GroupedReport
            val b = newItem as GroupedReport
            a.key == b.key
        }
        2 -> {
            val placeholder = PlaceholderStore
            if (oldItem !== newItem) {
                // Two ContentItems are the same row only when both tmdbId and type match, so a
                // movie and a series sharing an id stay distinct. Otherwise, both entries must be
                // the PlaceholderStore object.
                if (oldItem is ContentItem && newItem is ContentItem) oldItem.tmdbId == newItem.tmdbId && oldItem.type == newItem.type
                else oldItem === placeholder && newItem === placeholder
            } else true
        }
        else -> {
            (oldItem as Report).id == (newItem as Report).id
        }
    }
}
