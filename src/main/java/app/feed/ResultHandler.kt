/*
 * Routes a five-argument result callback to one of three list holders, chosen by the kind given at
 * construction. Kind 0 builds a title and posts it to a continue-watching row. The other kinds
 * pass the string arguments to a runnable that runs on the Activity UI thread for a report row.
 * The first and last arguments are not read here.
 */
package app.feed

import android.app.Activity
import app.callbacks.DispatchTask
import app.callbacks.GroupedReport
import app.callbacks.Report
import app.callbacks.TaskRunnable2
import app.dispatch2.TaskRunnable

/**
 * The types of target and extra depend on kind, and a mismatch throws ClassCastException when
 * invoked.
 */
class ResultHandler(
    val kind: Int,
    val target: Any,
    val extra: Any?
) : Function5<List<*>, String?, String?, String?, Double?, Unit> {

    override operator fun invoke(section: List<*>, error: String?, success: String?, retry: String?, max: Double?) {
        when (kind) {
            0 -> {
                val id = target as String
                val holder = extra as ContinueWatchingViewHolder
                // The second argument serves as the title, with "Série" as the default, and a
                // non-empty id is appended. For example, a null title with id "3" gives "Série 3".
                val title = error ?: "Série"
                val text = if (id.length > 0) "$title $id" else title
                holder.titleText.post(TaskRunnable(5, holder, text))
            }

            1 -> {
                val holder = target as ReportViewHolder
                val group = extra as GroupedReport
                // Nothing is dispatched when the row's context is not an Activity.
                val activity = holder.itemView.context as? Activity
                activity?.runOnUiThread(DispatchTask(holder, error, success, retry, group, 9))
            }

            else -> {
                val holder = target as ReportViewHolder2
                val r = extra as Report
                val activity = holder.itemView.context as? Activity
                // Same as kind 1, but for a single Report and with code 20.
                activity?.runOnUiThread(TaskRunnable2(20, error, holder, retry, r))
            }
        }
    }
}
