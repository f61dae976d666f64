/*
 * Ends the pull-to-refresh state on the admin master codes screen and shows the exception's
 * localized message in a long toast prefixed with "Falha: ". Every value of mode, including the
 * else branch, runs the same two steps in the same order.
 */
package app.callbacks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.AdminMasterCodesActivity

class AdminErrorToast(
    private val activity: AdminMasterCodesActivity,
    private val error: Exception,
    private val mode: Int,
) : Runnable {
    override fun run() {
        // Whatever the mode, the cast to SwipeRefreshLayout throws ClassCastException if that
        // binding field holds another view type.
        when (mode) {
            0 -> {

        (activity.binding.d as SwipeRefreshLayout).isRefreshing = false

        // A null localizedMessage is concatenated as the text "null", so the toast then reads
        // "Falha: null".
        android.widget.Toast
            .makeText(
                activity,

                "Falha: " + error.localizedMessage,

                android.widget.Toast.LENGTH_LONG

            )
            .show()
            }
            1 -> {

        (activity.binding.d as SwipeRefreshLayout).isRefreshing = false

        android.widget.Toast
            .makeText(
                activity,

                "Falha: " + error.localizedMessage,

                android.widget.Toast.LENGTH_LONG

            )
            .show()
            }
            2 -> {

        (activity.binding.d as SwipeRefreshLayout).isRefreshing = false

        android.widget.Toast
            .makeText(
                activity,

                "Falha: " + error.localizedMessage,

                android.widget.Toast.LENGTH_LONG

            )
            .show()
            }
            else -> {

        (activity.binding.d as SwipeRefreshLayout).isRefreshing = false

        android.widget.Toast
            .makeText(
                activity,

                "Falha: " + error.localizedMessage,

                android.widget.Toast.LENGTH_LONG

            )
            .show()
            }
        }
    }
}
