/*
 * Reports a failed Tasks operation on the ManageOrdersActivity screen, choosing the message and
 * any UI reset by `type`. The Exception passed in is neither shown nor logged. Types 0 to 5 return
 * early, and any other value falls through to the sync-save failure at the end.
 */
package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.snackbar.Snackbar
import com.jalritra.plus.ManageOrdersActivity

class OrdersFailureListener(
    val activity: ManageOrdersActivity,
    val type: Int,
) : OnFailureListener {

    override fun onFailure(error: Exception) {
        // Types 0, 1 and 5 show the same fetch error, and 5 also stops the refresh indicator and
        // re-enables the action button. Type 2 shows a toast and closes the screen.
        when (type) {
            0 -> {
                // The !! on ordersList, and on swipeRefresh and actionButton below, throws
                // NullPointerException if that view has not been assigned yet.
                Snackbar.make(activity.ordersList!!, "Erro ao recuperar pedidos", Snackbar.LENGTH_LONG).show()
                return
            }
            1 -> {
                Snackbar.make(activity.ordersList!!, "Erro ao recuperar pedidos", Snackbar.LENGTH_LONG).show()
                return
            }
            2 -> {
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                activity.finish()
                return
            }
            3 -> {
                Snackbar.make(activity.ordersList!!, "Falha ao atualizar grupo", Snackbar.LENGTH_LONG).show()
                return
            }
            4 -> {
                Snackbar.make(activity.ordersList!!, "Falha ao remover grupo", Snackbar.LENGTH_LONG).show()
                return
            }
            5 -> {
                activity.swipeRefresh!!.isRefreshing = false
                activity.actionButton!!.isEnabled = true
                Snackbar.make(activity.ordersList!!, "Erro ao recuperar pedidos", Snackbar.LENGTH_LONG).show()
                return
            }
        }

        // Besides showing the save error, this resets the refresh indicator and re-enables the
        // action button.
        activity.swipeRefresh!!.isRefreshing = false
        activity.actionButton!!.isEnabled = true
        Snackbar.make(activity.ordersList!!, "Falha ao salvar sincronização", Snackbar.LENGTH_LONG).show()
    }
}
