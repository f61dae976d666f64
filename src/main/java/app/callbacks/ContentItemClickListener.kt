/*
 * Handles a tap in an order-item dialog. It closes the dialog, maps the item type to a collection
 * name, and looks the item up by itemId through ContentsRepository, and OrderLookupCallback
 * handles the result.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.repository.ContentsRepository
import java.util.ArrayList

class ContentItemClickListener(
    private val items: ArrayList<OrderItem>,
    private val dialog: androidx.appcompat.app.AlertDialog,
    private val activity: MyOrdersActivity,
    private val type: String
) : AdapterView.OnItemClickListener {
    override fun onItemClick(
        parent: AdapterView<*>?,
        v: View?,
        pos: Int,
        id: Long
    ) {
        // pos indexes items directly, so the list must be in the same order as the adapter's rows.
        val selectedItem = items[pos]
        dialog.dismiss()
        // "tv" in any case maps to "series"; other types are just lowercased, so "Movie" becomes
        // "movie".
        val collectionType = if (type.equals("tv", true)) "series" else type.lowercase()
        val repository = ContentsRepository
        val tmdbId = selectedItem.itemId
        repository.getByTmdbId(activity, tmdbId, OrderLookupCallback(collectionType, activity, selectedItem, type, 0))
    }
}
