/*
 * Builds the admin orders list from the users query and the orders already filtered. invoke first
 * maps each user document id to a display name. It then groups the orders by lowercased media type
 * and content id and folds each group into one GroupedRequest. The groups are kept or dropped by
 * the status spinner and ordered by the sort spinner. The result replaces the adapter's items and
 * sets whether the empty-state text shows.
 */
package app.callbacks

import app.feed.GroupedRequest
import com.google.firebase.firestore.QuerySnapshot
import com.jalritra.plus.ManageOrdersActivity

/**
 * Admin orders list, kind 6: the users query came back. The filtered orders are grouped by
 * content (as OrderFailureCallback mode 2 does when the users can't be read), each group naming
 * who asked for it, then filtered by status and sorted as the spinners say.
 */
class OrdersResultCallback(
    @JvmField val filtered: ArrayList<Map<String, Any?>>,
    @JvmField val kind: Int,
    @JvmField val activity: ManageOrdersActivity,
    @JvmField val countsByUser: Map<String, Int>,
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        val names = HashMap<String, String>()
        (result as? QuerySnapshot)?.documents?.forEach { doc ->
            val data = doc.get("data") as? Map<*, *>
            // The display name falls back from a non-blank "nome" to "email" (even a blank one)
            // and then to the document id.
            val name = (data?.get("nome") as? String)?.takeIf { it.isNotBlank() }
                ?: (data?.get("email") as? String) ?: doc.id
            names[doc.id] = name
        }
        fun millis(m: Map<String, Any?>): Long = (m["createdAt"] as? Number)?.toLong() ?: 0L
        // The key ignores case, and missing fields become "" and 0, so orders for "Movie"/12 and
        // "movie"/12 land in one group.
        val grouped = filtered.groupBy { (it["mediaType"] as? String)?.lowercase().orEmpty() to ((it["contentId"] as? Number)?.toInt() ?: 0) }
        val groups = grouped.entries.map { (key, items) ->
            val (mt, cid) = key
            val statuses = items.mapNotNull { it["status"] as? String }.toSet()
            // One distinct status names the group; two statuses (e.g. pendente and negado) or none
            // at all give "misto".
            val status = if (statuses.size == 1) statuses.first() else "misto"
            // Orders without createdAt count as 0 ms, so an order that has one is picked for
            // title, year and poster.
            val latest = items.maxByOrNull { millis(it) }
            // User ids are deduplicated before naming, so a user who asked twice is listed once.
            val requesters = items.mapNotNull { it["userId"] as? String }.distinct()
                .map { uid -> names[uid] ?: uid }
            GroupedRequest(
                mt, cid, items.size, items.sumOf { (it["boosts"] as? Number)?.toInt() ?: 0 }, status,
                latest?.get("title") as? String,
                latest?.get("year") as? String,
                latest?.get("posterPath") as? String,
                items.maxOfOrNull { millis(it) } ?: 0L,
                if (status.equals("negado", true)) latest?.get("denialReason") as? String else null,
                false,
                requesters.joinToString(", ").ifBlank { null },
            )
        }
        // With no selection, both spinners fall back to their defaults: every status is shown and
        // the "Mais recentes" branch sorts.
        val wanted = activity.spinnerStatus.selectedItem as? String ?: "Todos"
        val shown = groups.filter { g ->
            when (wanted) {
                "Pendente" -> g.statusSummary.equals("pendente", true)
                "Adicionado" -> g.statusSummary.equals("adicionado", true)
                "Negado" -> g.statusSummary.equals("negado", true)
                "Misto" -> g.statusSummary.equals("misto", true)
                else -> true
            }
        }
        val sorted = when (activity.spinnerSort.selectedItem as? String ?: "Mais recentes") {
            "A-Z" -> shown.sortedWith(ItemComparator(1))
            "Z-A" -> shown.sortedWith(ItemComparator(2)).reversed()
            "Mais antigos" -> shown.sortedWith(ItemComparator(3))
            "Mais pedidos" -> shown.sortedWith(ItemComparator(4))
            "Mais impulsionados" -> shown.sortedWith(ItemComparator(5))
            else -> shown.sortedWith(ItemComparator(6))
        }
        val adapter = activity.ordersAdapter
        adapter.items = sorted
        adapter.notifyDataSetChanged()
        // emptyText is optional; when present, it is shown only when no group survived the status
        // filter.
        activity.emptyText?.visibility = if (sorted.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        return Unit
    }
}
