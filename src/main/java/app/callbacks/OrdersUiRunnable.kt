/*
 * UI-thread work for the orders screen: kind 0 shows a long "search error" toast, and any other
 * kind hides the progress view.
 */
package app.callbacks

import android.widget.Toast
import com.jalritra.plus.MyOrdersActivity
import android.view.View

class OrdersUiRunnable(private val activity: MyOrdersActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> Toast.makeText(activity, "Erro na busca", Toast.LENGTH_LONG).show()
            // Kind 1 and the default branch do the same thing.
            1 -> activity.progress.visibility = View.GONE
            else -> activity.progress.visibility = View.GONE
        }
    }
}
