/*
 * A function object that finishes an order deletion in one of two ways. Flag 0 hides the progress
 * view, shows a "Pedido excluído" snackbar and reloads the orders in MyOrdersActivity. Any other
 * flag resumes a suspended coroutine with Unit. The argument is never read, and both paths return
 * Unit.
 */
package app.callbacks

import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.jalritra.plus.MyOrdersActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class OrderDeleteCallback(private val owner: Any, private val flag: Int) : (Any?) -> Any? {
    override fun invoke(p0: Any?): Any? {
        return when (flag) {
            0 -> {
                val activity = owner as MyOrdersActivity
                activity.progress.visibility = View.GONE
                Snackbar.make(activity.recycler, "Pedido excluído", Snackbar.LENGTH_LONG).show()
                activity.loadOrders()
                Unit
            }
            else -> {
                val continuation = owner as Continuation<Unit>
                continuation.resume(Unit)
                Unit
            }
        }
    }
}
