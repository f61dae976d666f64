/*
 * Serves as a one-argument callback with two separate modes. Mode 0 reacts to a successful order
 * boost on MyOrdersActivity. Any other mode treats the argument as a failure: it stops a worker
 * whose work was halted and cancels a future.
 */
package app.callbacks

import androidx.work.ListenableWorker
import com.jalritra.plus.MyOrdersActivity

class PromoteOrderCallback(
    private val mode: Int,
    private val owner: Any,
    private val callback: Any
) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (mode) {
            0 -> {
                (owner as MyOrdersActivity).refreshOrders()
                // A duration of -1 is Snackbar.LENGTH_SHORT.
                com.google.android.material.snackbar.Snackbar.make((owner as MyOrdersActivity).recycler, "Pedido impulsionado!", -1).show()
                (callback as (Boolean) -> Any?).invoke(true)
            }
            else -> {
                // When the throwable is WorkerStoppedException, its reason is passed to the
                // worker's stop before the future is cancelled; cancel(false) does not interrupt
                // code that is already running.
                val ex = p1 as Throwable?
                if (ex is androidx.work.impl.WorkerStoppedException) {
                    (owner as ListenableWorker).stop(ex.reason)
                }
                (callback as java.util.concurrent.Future<*>).cancel(false)
            }
        }
    }
}
