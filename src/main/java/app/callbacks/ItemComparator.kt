/*
 * Holds one comparator per list ordering, with the constructor's mode choosing both the element
 * type to cast to and the key to compare. Swapping x and y gives descending order. Missing values
 * get a substitute such as 0, Int.MAX_VALUE or Long.MIN_VALUE so that they land at a fixed end.
 * Elements of the wrong type make the cast throw.
 */
package app.callbacks

import android.view.View
import app.feed.BoostRequest
import app.feed.GroupedRequest
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser

/**
 * Comparadores usados nas ordenações das listas; [mode] escolhe o critério.
 */
class ItemComparator(val mode: Int) : Comparator<Any?> {
    /**
     * The activity argument is dropped; only mode is kept.
     */
    constructor(activity: SeriesActivity, mode: Int) : this(mode)
    override fun compare(x: Any?, y: Any?): Int {
        // Titles are compared ignoring case after null becomes "" and surrounding spaces are
        // trimmed, so " abc" and "ABC" compare equal.
        val collator = String.CASE_INSENSITIVE_ORDER
        return when (mode) {
            // y is compared to x, so this sorts newest first: latestTs 200 comes before 100.
            0 -> compareValues((y as GroupedRequest).latestTs, (x as GroupedRequest).latestTs)
            1 -> collator.compare(((x as GroupedRequest).title ?: "").trim(), ((y as GroupedRequest).title ?: "").trim())
            // This is identical to mode 1; in OrderFailureCallback the Z-A order comes from
            // reversing the list sorted with this mode.
            2 -> collator.compare(((x as GroupedRequest).title ?: "").trim(), ((y as GroupedRequest).title ?: "").trim())
            3 -> compareValues((x as GroupedRequest).latestTs, (y as GroupedRequest).latestTs)
            4 -> compareValues((y as GroupedRequest).count, (x as GroupedRequest).count)
            5 -> compareValues((y as GroupedRequest).boosts, (x as GroupedRequest).boosts)
            6 -> compareValues((y as GroupedRequest).latestTs, (x as GroupedRequest).latestTs)
            7 -> collator.compare(((x as BoostRequest).title ?: "").trim(), ((y as BoostRequest).title ?: "").trim())
            8 -> collator.compare(((x as BoostRequest).title ?: "").trim(), ((y as BoostRequest).title ?: "").trim())
            9 -> compareValues((x as BoostRequest).createdAt, (y as BoostRequest).createdAt)
            10 -> compareValues((y as BoostRequest).boosts, (x as BoostRequest).boosts)
            11 -> compareValues((y as BoostRequest).createdAt, (x as BoostRequest).createdAt)
            12 -> compareValues((y as Report).createdAt, (x as Report).createdAt)
            // A null date counts as 0, so undated payments fall to the end of this newest-first
            // order.
            13 -> compareValues((y as PaymentHistoryItem).createdAt?.time ?: 0L, (x as PaymentHistoryItem).createdAt?.time ?: 0L)
            14 -> collator.compare((x as GroupedReport).sample.descricao.trim(), (y as GroupedReport).sample.descricao.trim())
            15 -> collator.compare((x as GroupedReport).sample.descricao.trim(), (y as GroupedReport).sample.descricao.trim())
            16 -> compareValues((x as GroupedReport).sample.createdAt, (y as GroupedReport).sample.createdAt)
            17 -> compareValues((y as GroupedReport).count, (x as GroupedReport).count)
            18 -> compareValues((y as GroupedReport).sample.createdAt, (x as GroupedReport).sample.createdAt)
            // Sem ano vai para o fim.
            19 -> compareValues(
                SeriesActivity.parseYear((x as ContentItem).Ano) ?: Int.MAX_VALUE,
                SeriesActivity.parseYear((y as ContentItem).Ano) ?: Int.MAX_VALUE
            )
            // Newest year first; a missing year counts as 0 and sorts last, unlike mode 19.
            20 -> compareValues(
                SeriesActivity.parseYear((y as ContentItem).Ano) ?: 0,
                SeriesActivity.parseYear((x as ContentItem).Ano) ?: 0
            )
            21 -> compareValues((x as ContentItem).addedAt, (y as ContentItem).addedAt)
            22 -> compareValues((y as ContentItem).addedAt, (x as ContentItem).addedAt)
            23 -> compareValues((y as ContentItem).addedAt, (x as ContentItem).addedAt)
            24 -> compareValues((y as Report).createdAt, (x as Report).createdAt)
            25 -> compareValues((x as AdminUser).nome.lowercase(), (y as AdminUser).nome.lowercase())
            26 -> compareValues((y as AdminUser).nome.lowercase(), (x as AdminUser).nome.lowercase())
            // A null creation time becomes Long.MIN_VALUE, which places those users last in this
            // descending order.
            27 -> compareValues((y as AdminUser).createdAtMillis ?: Long.MIN_VALUE, (x as AdminUser).createdAtMillis ?: Long.MIN_VALUE)
            // Maior elevação (Z) primeiro.
            28 -> run {
                val z = androidx.core.view.ViewCompat.getZ(x as View)
                val z1 = androidx.core.view.ViewCompat.getZ(y as View)
                // The result is inverted by hand so that a view with Z 8 sorts before one with Z
                // 2.
                if (z > z1) -1 else if (z < z1) 1 else 0
            }
            else -> compareValues((x as Map.Entry<*, *>).key as Int?, (y as Map.Entry<*, *>).key as Int?)
        }
    }
}
