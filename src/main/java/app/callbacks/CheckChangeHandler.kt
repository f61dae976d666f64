package app.callbacks

import android.view.KeyEvent
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import com.google.android.material.chip.Chip
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.UserAdminActivity

// Shared checked-change listener for the order filters, the user admin filters and chips
class CheckChangeHandler(
    val activity: KeyEvent.Callback,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Mode 0 is the order filters, 1 the user admin filters, and anything else a chip.
        when (mode) {
            1 -> {
                // Re-apply the user filter with the current search query
                (activity as UserAdminActivity).filterUsers((activity.binding.searchView as SearchView).query?.toString())
            }
            0 -> {
                // Reload the orders to apply the new filter
                (activity as ManageOrdersActivity).loadAllOrders()
            }
            else -> {
                // Material's own Chip check listener (library code merged here: it updates the
                // chip's group and forwards the change to the chip's listener). Those Chip members
                // are private in the served Material, whose Chip runs its own copy.
                activity as Chip
            }
        }
    }
}
