package app.callbacks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.ReportsActivity

/** Pull-to-refresh of the grouped reports screen (kind 11): reloads reports/all. */
class ActivityListener(val activity: ReportsActivity, val kind: Int) : SwipeRefreshLayout.OnRefreshListener {
    override fun onRefresh() {
        activity.loadReports()
    }
}
