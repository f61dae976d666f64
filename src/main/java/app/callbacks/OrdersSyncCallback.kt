package app.callbacks

import androidx.appcompat.app.AlertDialog
import com.google.android.material.snackbar.Snackbar
import com.jalritra.plus.ManageOrdersActivity
import kotlin.jvm.internal.Ref

/**
 * Success of the admin orders sync (kind 7): the refresh and sync button are reset, the count of
 * orders marked "adicionado" is shown, the list reloads, and the admin may notify the users who
 * asked for those contents (DialogClickHandler kind 7).
 */
class OrdersSyncCallback(
    @JvmField val activity: ManageOrdersActivity,
    @JvmField val kind: Int,
    @JvmField val addedCount: Ref.IntRef,
    @JvmField val updatedKeys: LinkedHashSet<Pair<String, Int>>,
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        when (kind) {
            else -> {
                activity.swipeRefresh?.isRefreshing = false
                activity.actionButton?.isEnabled = true
                Snackbar.make(activity.ordersList!!, "${addedCount.element} pedido(s) marcados como adicionados", Snackbar.LENGTH_LONG).show()
                activity.loadAllOrders()
                if (updatedKeys.isNotEmpty()) {
                    AlertDialog.Builder(activity)
                        .setTitle("Notificar solicitantes?")
                        .setMessage("Deseja enviar uma notificação para os usuários que pediram estes conteúdos?")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton("Enviar", DialogClickHandler(7, updatedKeys, activity))
                        .show()
                }
            }
        }
        return Unit
    }
}
