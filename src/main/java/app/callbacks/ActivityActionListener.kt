package app.callbacks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.UngroupedReportsActivity

/** Pull-to-refresh of the ungrouped reports screen (kind 13): reloads the content's reports. */
class ActivityActionListener(val activity: UngroupedReportsActivity, val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadReports()
    }
}
