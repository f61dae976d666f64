package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.AdminSessionsMonitorActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.ChannelAgg
import com.jalritra.plus.ProfileActivity
import app.feed.FavoritesAdapter
import app.feed.OrderAdapter
import series.OnSeriesOpenListener
import app.download.SeriesGroup

/**
 * The app's merged click listener: kind picks the branch, first and second are cast per branch.
 * Row clicks of the lists hand the bound item to the adapter's callback.
 */
class ClickActionListener(private val kind: Int, private val first: Any?, private val second: Any?) : View.OnClickListener {

    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View) {
        when (kind) {
            // Sessions monitor: a channel card opens that channel's sessions.
            2 -> (first as AdminSessionsMonitorActivity).showChannelDetails(second as ChannelAgg)
            // Channel admin, categories dialog: "add" opens an empty category form and redraws
            // the list when it closes.
            4 -> {
                val activity = first as ChannelAdminActivity
                val adapter = second as androidx.recyclerview.widget.RecyclerView.Adapter<*>
                activity.showCategoryDialog(null) { adapter.notifyDataSetChanged() }
            }
            // Mandatory update dialog: "Sair do app" closes the dialog and the app.
            7 -> {
                (first as AlertDialog).dismiss()
                (second as android.app.Activity).finishAffinity()
            }
            // Profile picture tap: the photo options, which DialogConfirmListener kind 10 handles
            // (pick, remove and view with a photo; pick alone without one).
            11 -> {
                val hasPhoto = first as kotlin.jvm.internal.Ref.BooleanRef
                val options = if (hasPhoto.element) arrayOf("Escolher foto", "Remover foto", "Ver foto") else arrayOf("Escolher foto")
                AlertDialog.Builder(v.context).setItems(options, DialogConfirmListener(options, 10, hasPhoto, second as ProfileActivity)).show()
            }
            // Downloads: a series group opens its episodes.
            13 -> (first as OnSeriesOpenListener).invoke(second as SeriesGroup)
            // Chat list: a room opens (the adapter's click callback gets the room).
            15 -> ((first as app.download.MediaListAdapter).callback as (Any?) -> Any?).invoke(second)
            // Favourites row.
            18 -> ((first as FavoritesAdapter).listener as (Any?) -> Any?).invoke(second)
            // Films (20) and series (22) grids: the adapter's item callback (its field is named
            // loadMore; onClick there is the load-more action) gets the item.
            20, 22 -> ((first as app.feed.MediaListAdapter).loadMore as Any as (Any?) -> Any?).invoke(second)
            // My orders: the row's more button opens its menu; DeleteOrderMenuListener hands the
            // delete item to the delete callback (mode 1 keeps it in icons) for the owner's orders.
            21 -> {
                val order = first as app.feed.BoostRequest
                val popup = android.widget.PopupMenu(v.context, v)
                popup.menu.add(0, com.jalritra.app.R.id.action_delete_order, 0, "Excluir pedido")
                popup.setOnMenuItemClickListener(app.feed.DeleteOrderMenuListener(
                    order.userId == com.google.firebase.auth.FirebaseAuth.getInstance().currentUser?.uid, second as OrderAdapter, order))
                popup.show()
            }
            else -> throw IllegalStateException("ClickActionListener: kind $kind has no branch")
        }
    }
}
