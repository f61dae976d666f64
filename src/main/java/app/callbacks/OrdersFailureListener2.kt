/*
 * Failure callback for order operations in MyOrdersActivity that picks a Snackbar message by kind.
 * The duration 0 is Snackbar.LENGTH_LONG.
 */
package app.callbacks

import android.util.Log
import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.MyOrdersActivity
import com.google.android.material.snackbar.Snackbar

/** kind=0: saving an order failed; kind=1: deleting an order failed; otherwise checking the orders failed. */
class OrdersFailureListener2(
    private val activity: MyOrdersActivity,
    private val kind: Int,
) : OnFailureListener {
    override fun onFailure(err: Exception) {
        val act = activity
        when (kind) {
            0 -> Snackbar.make(act.recycler, "Erro ao salvar pedido", 0).show()
            1 -> {
                // Only the delete failure hides the progress indicator and logs the exception. The
                // other kinds leave the progress indicator as it was.
                act.progress.visibility = View.GONE
                Log.e("MyOrdersActivity", "Erro ao excluir pedido", err)
                Snackbar.make(act.recycler, "Erro ao excluir pedido", 0).show()
            }
            else -> Snackbar.make(act.recycler, "Erro ao verificar pedidos", 0).show()
        }
    }
}
