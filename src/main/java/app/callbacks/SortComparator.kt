/*
 * Gathers sort orders for channel aggregates, content items, grouped requests, subtitle
 * candidates, toggle-group buttons and priority-ranked objects in one class, and kind picks the
 * order. For kinds 0 to 13 the secondary field only settles ties left by the delegate comparator,
 * so the final order depends on the comparator the caller passes in. Every branch casts both
 * operands and the delegate to the types it expects, so a kind paired with the wrong types throws
 * ClassCastException.
 */
package app.callbacks

import app.ads2.SubtitleCandidate
import app.feed.GroupedRequest
import app.ordering.PriorityProvider
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import com.jalritra.plus.ChannelAgg
import com.jalritra.plus.model.ContentItem
import java.util.Locale

/**
 * Comparator chosen by [kind]. Kinds 0 to 13 ask the comparator held in
 * [delegate] first and break ties on a secondary field; kind 14 orders the
 * buttons of a toggle group; any other kind orders by the priority that
 * [delegate] reports, then by class name.
 */
class SortComparator(
    val delegate: Any,
    val kind: Int
) : Comparator<Any?> {

    override fun compare(
        a: Any?,
        b: Any?
    ): Int = when (kind) {
        // Names are lower-cased before comparing, so names that differ only in case compare equal.
        0 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            // Tiebreaker by name when primary comparator returns 0
            if (primary != 0) primary
            else (a as ChannelAgg).name.lowercase().let {
                compareValues(it, (b as ChannelAgg).name.lowercase()) }
        }
        // Ascending addedAt; kind 2 gets descending order by swapping the operands instead of
        // negating the result.
        1 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((a as ContentItem).addedAt, (b as ContentItem).addedAt)
        }
        2 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((b as ContentItem).addedAt, (a as ContentItem).addedAt)
        }
        // A null title counts as empty, so untitled requests sort before titled ones, and "  News"
        // ties with "news".
        3 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            // Tie broken by trimmed, lower-cased title
            if (primary != 0) primary
            else (
                (a as GroupedRequest).title ?: ""
            ).trim().lowercase(Locale.ROOT).let {
                compareValues(it, (
                    (b as GroupedRequest).title ?: ""
                ).trim().lowercase(Locale.ROOT)) }
        }
        // Ascending latestTs puts the oldest first; kind 8 is the same field reversed.
        4 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((a as GroupedRequest).latestTs, (b as GroupedRequest).latestTs)
        }
        5 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            // Same as 3, in descending order
            if (primary != 0) primary
            else (
                (b as GroupedRequest).title ?: ""
            ).trim().lowercase(Locale.ROOT).let {
                compareValues(it, (
                    (a as GroupedRequest).title ?: ""
                ).trim().lowercase(Locale.ROOT)) }
        }
        // Descending count: a request with count 5 sorts before one with count 2.
        6 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((b as GroupedRequest).count, (a as GroupedRequest).count)
        }
        // Descending boosts, using the same operand swap as kind 6.
        7 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues(
                (b as GroupedRequest).boosts, (a as GroupedRequest).boosts)
        }
        8 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((b as GroupedRequest).latestTs, (a as GroupedRequest).latestTs)
        }
        // Kinds 9 and 10 repeat kinds 1 and 2 on ContentItem.addedAt.
        9 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((a as ContentItem).addedAt, (b as ContentItem).addedAt)
        }
        10 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((b as ContentItem).addedAt, (a as ContentItem).addedAt)
        }
        // Ascending on hearingImpaired; compareValues places a null value before any non-null one.
        11 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues(
                (a as SubtitleCandidate).hearingImpaired, (b as SubtitleCandidate).hearingImpaired)
        }
        // Names are compared as they stand, case-sensitive, unlike the lower-cased ties of kinds
        // 0, 3 and 5.
        12 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else {
                val aName = (a as SubtitleCandidate).name
                val bName = (b as SubtitleCandidate).name
                compareValues(aName, bName)
            }
        }
        // Descending trusted: the operands are swapped so the larger value sorts first.
        13 -> {
            @Suppress("UNCHECKED_CAST")
            val primary = (delegate as Comparator<Any?>).compare(a, b)
            if (primary != 0) primary
            else compareValues((b as SubtitleCandidate).trusted, (a as SubtitleCandidate).trusted)
        }
        // Boolean compareTo ranks false below true, so unchecked buttons come before checked ones
        // and unpressed before pressed. Equal states fall back to child position: indices 2 and 0
        // give a positive result, so the button at index 0 comes first.
        14 -> {
            @Suppress("UNCHECKED_CAST")
            val btn1 = a as MaterialButton
            @Suppress("UNCHECKED_CAST")
            val btn2 = b as MaterialButton
            @Suppress("UNCHECKED_CAST")
            val toggleGroup = delegate as MaterialButtonToggleGroup

            // 1. Compare the buttons' checked state first
            var diff = btn1.isChecked.compareTo(btn2.isChecked)
            if (diff == 0) {
                // 2. Then the pressed state
                diff = btn1.isPressed.compareTo(btn2.isPressed)

                if (diff == 0) {
                    // 3. Tie-break by index within the group
                    val index1 = toggleGroup.indexOfChild(btn1)
                    // indexOfChild returns -1 for a view that is not in the group, which sorts it
                    // ahead of every member.
                    val index2 = toggleGroup.indexOfChild(btn2)
                    diff = index1.compareTo(index2)
                }
            }
            diff
        }
        else -> {
            // Order by priority, then by class name
            val indexA = (delegate as PriorityProvider).priorityOf(a)
            val indexB = delegate.priorityOf(b)

            // A lower priority value sorts first: priorities 1 and 3 give -2, which puts a before
            // b.
            val indexCompare = indexA - indexB
            if (indexCompare != 0) {
                indexCompare
            } else {
                // Equal priorities fall back to the fully qualified class name; both operands must
                // be non-null here, or the !! throws.
                val classA = a!!::class.java
                val classB = b!!::class.java
                classA.name.compareTo(classB.name)
            }
        }
    }
}
