/*
 * Builds the reports screen binding in bind rather than in the constructor. Each view is fetched
 * by req and passed to the private constructor, so a missing id fails at once with a message
 * naming it. root must be the inflated LinearLayout itself.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.app.R

/** View binding for activity_reports (written by hand from the layout; only the members used). */
class ActivityReportsBinding private constructor(
    val root: LinearLayout,
    val spinnerReportType: Spinner,
    val spinnerReportStatus: Spinner,
    val spinnerReportSort: Spinner,
    val swipeRefresh: SwipeRefreshLayout,
    val recyclerReports: RecyclerView,
    val progressBar: ProgressBar,
    val stateEmpty: TextView,
    val stateError: TextView,
    val button: Button,
) {
    companion object {
        /**
         * Inflates with no parent and attach false, so the returned root is the new LinearLayout,
         * not a parent.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityReportsBinding =
            bind(inflater.inflate(R.layout.activity_reports, null, false))

        @JvmStatic
        fun bind(view: View): ActivityReportsBinding {
            // req names the missing id through getResourceName; for example, a layout without
            // stateError throws with that resource's name in the message.
            fun <T : View> req(id: Int): T = view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            // The cast throws ClassCastException if the layout's root isn't a LinearLayout.
            return ActivityReportsBinding(
                view as LinearLayout,
                req(R.id.spinnerReportType),
                req(R.id.spinnerReportStatus),
                req(R.id.spinnerReportSort),
                req(R.id.swipeRefresh),
                req(R.id.recyclerReports),
                req(R.id.progressBar),
                req(R.id.stateEmpty),
                req(R.id.stateError),
                req(R.id.button),
            )
        }
    }
}
