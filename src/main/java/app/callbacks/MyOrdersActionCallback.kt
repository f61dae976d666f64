/*
 * Handles results for the orders screen, with the constructor's action code choosing the branch. A
 * sent order refreshes the list and then checks reward readiness through a new callback with
 * action 1. A boost marks the order, redraws its row and boosts either at once or after a rewarded
 * ad. Deletion is offered only for pending orders, after confirmation.
 */
package app.callbacks

import androidx.appcompat.app.AlertDialog
import app.ads.CallbackDispatcher
import app.ads.DispatchAction
import app.ads.DispatchAction2
import app.callback.DependencyFactory
import app.feed.BoostRequest
import com.google.android.material.snackbar.Snackbar
import com.jalritra.plus.MyOrdersActivity

class MyOrdersActionCallback(val activity: MyOrdersActivity, val action: Int) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (action) {
            0 -> {
                Snackbar.make(activity.recycler, "Pedido enviado!", Snackbar.LENGTH_LONG).show()
                activity.refresh()
                activity.checkRewarded(MyOrdersActionCallback(activity, 1))
            }
            1 -> {
                // The value must be a Boolean, or this cast throws; the rewarded ad is shown only
                // when it is false.
                activity.rewardReady = value as Boolean
                if (!activity.rewardReady) activity.rewardedManager.showRewarded(activity, DispatchingInvoker(activity, 11), DependencyFactory(10))
            }
            2 -> {
                val boost = value as BoostRequest
                // Mark the order as being processed and refresh its row
                @Suppress("UNCHECKED_CAST") val boosting = activity.adapter.boostedIds as LinkedHashSet<String>
                boosting.add(boost.orderId)
                // Linear search for the first row with the same order id: for items A, B, C with B
                // boosted, index ends at 1. With no match it stays -1 and the whole list is
                // redrawn instead of one row.
                var index: Int = -1
                var position: Int = 0
                for (item in activity.adapter.items as List<BoostRequest>) {
                    if (item.orderId == boost.orderId) {
                        index = position
                        break
                    }
                    position += 1
                }
                if (index >= 0) activity.adapter.notifyItemChanged(index) else activity.adapter.notifyDataSetChanged()
                val onBoostResult = CallbackDispatcher(17, activity, boost)
                // A ready reward boosts directly; otherwise the rewarded ad is shown first, and
                // both routes report to the same onBoostResult.
                if (activity.rewardReady) activity.requestBoost(boost.contentId, boost.mediaType, TrueCallbackInvoker(onBoostResult, 0)) else activity.rewardedManager.showRewarded(activity, DispatchAction(activity, 4, boost, onBoostResult), DispatchAction2(8, activity, onBoostResult))
            }
            3 -> {
                val order = value as BoostRequest
                if (!order.status.equals("pendente", ignoreCase = true)) Snackbar.make(activity.recycler, "Apenas pedidos pendentes podem ser excluídos", Snackbar.LENGTH_LONG).show()
                else AlertDialog.Builder(activity).setTitle("Excluir pedido?").setMessage("Este pedido será removido.").setPositiveButton("Excluir", DialogClickHandler(8, activity, order)).setNegativeButton(android.R.string.cancel, null).show()
            }
            else -> {
                activity.rewardReady = value as Boolean
            }
        }
        return Unit
    }
}
