/*
 * Handles a failed task, with the mode deciding how the untyped data, target and callback fields
 * are cast. Modes 0 and 1 try the write again as a merge that nests the payload under "data", and
 * route that second attempt's outcome to the completion callback. Mode 2 groups order maps by
 * content, filters and sorts the groups using the activity's spinners, and loads them into its
 * adapter. Mode 3 and the remaining modes pass the failure to static handlers, and only those
 * branches use the exception.
 */
package app.callbacks

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.GroupedRequest
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.SetOptions
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.tv.TvFavoritosFragment
import com.jalritra.plus.tv.TvProfileActivity
import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * OnFailureListener compartilhado; [mode] escolhe o comportamento.
 */
class OrderFailureCallback(
    val data: Any?,
    val mode: Int,
    val target: Any?,
    val callback: Any?,
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (mode) {
            0 -> {
                val payload = data as HashMap<String, Any>
                val requests = target as DocumentReference
                val onComplete = callback as app.ads.CallbackDispatcher
                val state = Pair("data", payload.toMap())
                val body = mapOf(state)
                // The merge keeps the document's other fields and replaces only "data", here with
                // a copy of the payload map.
                requests.set(body, SetOptions.merge())
                    .addOnSuccessListener(SuccessDispatcher2(VoidSignalCallback(onComplete, 1), 6))
                    .addOnFailureListener(ErrorRouter(onComplete, 2))
            }
            1 -> {
                val payload = data as HashMap<String, Any>
                val requests = target as DocumentReference
                val onComplete = callback as (Any?) -> Unit
                val state = Pair("data", payload.toMap())
                val body = mapOf(state)
                requests.set(body, SetOptions.merge())
                    .addOnSuccessListener(SuccessDispatcher2(ResultForwarder(onComplete, 2), 10))
                    .addOnFailureListener(FailureHandler(onComplete, 1))
            }
            2 -> {
                val filtered = data as ArrayList<Map<String, Any?>>
                val module = target as ManageOrdersActivity
                val allUsers0 = callback as LinkedHashMap<String, Int>
                // A createdAt that is missing or not a number counts as 0, so such orders never
                // win the latest pick while any dated order exists.
                fun millis(m: Map<String, Any?>): Long = (m["createdAt"] as? Number)?.toLong() ?: 0L

                // Agrupa os pedidos por (mediaType, contentId).
                val grouped = filtered.groupBy { (it["mediaType"] as? String)?.lowercase().orEmpty() to ((it["contentId"] as? Number)?.toInt() ?: 0) }
                val groups = grouped.entries.map { (key, items) ->
                    val (mt, cid) = key
                    val total = items.size
                    val statuses = items.mapNotNull { it["status"] as? String }.toSet()
                    // One distinct status is used as it is. Several statuses, or none because no
                    // order has a string status, both give "misto".
                    val status = if (statuses.size == 1) statuses.first() else "misto"
                    // maxByOrNull keeps the first order with the greatest createdAt. Its title,
                    // year and poster represent the whole group.
                    val latest = items.maxByOrNull { millis(it) }
                    val latestTs = items.maxOfOrNull { millis(it) } ?: 0L
                    // Boost counts are looked up by "type:id", for example "movie:12"; a group
                    // that is absent gets 0.
                    val boosts = allUsers0["$mt:$cid"] ?: 0
                    GroupedRequest(mt, cid, total, boosts, status,
                        latest?.get("title") as? String,
                        latest?.get("year") as? String,
                        latest?.get("posterPath") as? String,
                        latestTs,
                        if (status.equals("negado", true)) latest?.get("denialReason") as? String else null,
                        false,
                        null
                    )
                }
                val status0 = module.spinnerStatus.selectedItem as? String ?: "Todos"
                val filtered0 = groups.filter { x ->
                    when (status0) {
                        "Pendente" -> x.statusSummary.equals("pendente", true)
                        "Adicionado" -> x.statusSummary.equals("adicionado", true)
                        "Negado" -> x.statusSummary.equals("negado", true)
                        "Misto" -> x.statusSummary.equals("misto", true)
                        else -> true
                    }
                }
                val sort = module.spinnerSort.selectedItem as? String ?: "Mais recentes"
                // A missing or unrecognised sort label gives newest first through mode 6. Modes 4
                // and 5 also sort in descending order.
                val sorted = when (sort) {
                    "A-Z" -> filtered0.sortedWith(ItemComparator(1))
                    "Z-A" -> filtered0.sortedWith(ItemComparator(2)).reversed()
                    "Mais antigos" -> filtered0.sortedWith(ItemComparator(3))
                    "Mais pedidos" -> filtered0.sortedWith(ItemComparator(4))
                    "Mais impulsionados" -> filtered0.sortedWith(ItemComparator(5))
                    else -> filtered0.sortedWith(ItemComparator(6))
                }
                val adapter = module.ordersAdapter
                // The whole list is replaced, and notifyDataSetChanged then redraws every row.
                adapter.items = sorted
                adapter.notifyDataSetChanged()
            }
            3 -> {
                TvFavoritosFragment.onFavoritosLoadFailure(data as ArrayList<ContentItem>, target as TextView, callback as TvFavoritosFragment, e)
            }
            else -> TvProfileActivity.onProfileListLoadFailure(data as ArrayList<ContentItem>, target as TextView, callback as RecyclerView, e)
        }
    }
}
