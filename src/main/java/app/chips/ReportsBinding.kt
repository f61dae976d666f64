package app.chips

import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** View binding for activity_ungrouped_reports (written by hand from the layout; only the members used). */
class ReportsBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val progressBar: ProgressBar,
    @JvmField val rvReports: RecyclerView,
    @JvmField val swipeRefresh: SwipeRefreshLayout,
)
