package app.callbacks

import android.view.View
import android.widget.AdapterView
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.ReportsActivity
import com.jalritra.plus.model.CanalCategoria

/**
 * kind picks how target is cast: 0 to 2 are screens of the app; 3 and up were appcompat's own.
 */
class SpinnerSelectionListener(
    val target: Any,
    val kind: Int
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        when (kind) {
            0 -> {
                val channelAdminActivity = target as ChannelAdminActivity
                // Position 0 is the "all" entry, so categories are offset by one: position 3 picks
                // categories[2]. An out-of-range position gives null and clears the category
                // filter.
                val selectedCategory = if (position == 0) {
                    null
                } else {
                    channelAdminActivity.categories.getOrNull(position - 1) as CanalCategoria?
                }
                channelAdminActivity.categoryFilter = selectedCategory?.id
                // The current search text is reapplied so the category and text filters combine.
                channelAdminActivity.filterChannels(channelAdminActivity.searchField?.text.toString())
            }
            1 -> {
                val myOrdersActivity = target as MyOrdersActivity
                myOrdersActivity.applyFilters()
            }
            2 -> {
                val reportsActivity = target as ReportsActivity
                reportsActivity.applyFilters()
            }
            // Kinds 3 and up were appcompat's own listeners (ListPopupWindow un-hiding its list
            // selection, SearchView picking a suggestion); both reach members appcompat keeps
            // private, and appcompat installs its own copies, so the app never uses these kinds.
            3 -> throw UnsupportedOperationException("appcompat ListPopupWindow selection step: internal to appcompat")
            else -> throw UnsupportedOperationException("appcompat SearchView suggestion step: internal to appcompat")
        }
    }

    /**
     * Clearing the selection changes nothing for any kind.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        when (kind) {
            0 -> Unit
            else -> Unit
        }
    }

    private fun noopFirst(parent: AdapterView<*>?) {}

    private fun noopSecond(parent: AdapterView<*>?) {}

    private fun noopThird(parent: AdapterView<*>?) {}

    private fun noopFourth(parent: AdapterView<*>?) {}
}
