/*
 * Acts as a multi-purpose callback for the admin orders screen, and the kind value fixed at
 * construction picks its behavior. Kind 0 receives the current user's document snapshot and closes
 * the screen unless the nested data.role is admin. For an admin it binds the views onto the
 * activity, fills the filter spinners, attaches listeners and starts the first order load. Kind 1
 * passes a received list to a TaskRunnable on the UI thread. Any other kind shows a removal notice
 * and reloads the orders, and it relies on ordersList, which kind 0 assigns.
 */
package app.callbacks

import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.dispatch.TaskRunnable
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.ManageOrdersActivity
import app.callbacks.ManageOrdersSpinnerListener as AutoCommitLambda

/**
 * Implements a one-argument function type, so one object can be passed wherever a (Any?) -> Unit
 * callback is expected; the type the value must have depends on kind.
 */
class ManageOrdersCallback(val activity: ManageOrdersActivity, val kind: Int) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // The cast is unchecked, so a kind 0 instance given anything other than a
                // DocumentSnapshot throws ClassCastException.
                val snapshot = value as DocumentSnapshot
                val role = (snapshot.get("data") as? Map<*, *>)?.get("role") as? String
                // The role sits in a nested map under data. A missing map, a missing key or a
                // non-string value becomes null and counts as user, so both an absent role and a
                // role of "editor" are denied.
                if ((role ?: "user") != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    // Returning after finish keeps all of the view wiring below from running for a
                    // non-admin.
                    activity.finish()
                    return
                }
                // The views are stored on the activity so that later callbacks and the activity's
                // own methods can reach them.
                activity.ordersList = activity.findViewById(R.id.recyclerAdminOrders)
                activity.swipeRefresh = activity.findViewById(R.id.swipeRefreshAdmin)
                activity.progress = activity.findViewById(R.id.progressAdmin)
                activity.spinnerType = activity.findViewById(R.id.spinnerType)
                activity.spinnerDate = activity.findViewById(R.id.spinnerDate)
                activity.spinnerStatus = activity.findViewById(R.id.spinnerStatus)
                activity.spinnerSort = activity.findViewById(R.id.spinnerSort)
                activity.spinnerUser = activity.findViewById(R.id.spinnerUser)
                activity.spinnerUserUid = activity.findViewById(R.id.spinnerUserUid)
                activity.checkPremiumPriority = activity.findViewById(R.id.checkPremiumPriority)
                activity.emptyText = activity.findViewById(R.id.textPendingCounts)
                activity.actionButton = activity.findViewById(R.id.buttonSync)
                // The layout manager and adapter are set before loadAllOrders runs below, so
                // loaded orders have a list to render into.
                activity.ordersList!!.setLayoutManager(LinearLayoutManager(activity))
                activity.ordersList!!.setAdapter(activity.ordersAdapter)
                activity.swipeRefresh!!.setOnRefreshListener(ActionDispatcher(activity, 6))
                val adapterType = listOf("Todos", "Filme", "Série")
                val adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, adapterType)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerType.setAdapter(adapter)
                val adapterDate = listOf("Todas", "Hoje", "7 dias", "30 dias")
                val adapterDateObj = ArrayAdapter(activity, android.R.layout.simple_spinner_item, adapterDate)
                adapterDateObj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerDate.setAdapter(adapterDateObj)
                val adapterStatus = listOf("Todos", "Pendente", "Adicionado", "Negado", "Misto")
                val adapterStatusObj = ArrayAdapter(activity, android.R.layout.simple_spinner_item, adapterStatus)
                adapterStatusObj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerStatus.setAdapter(adapterStatusObj)
                // The position is looked up by label rather than hard-coded, so the default
                // follows Pendente (index 1 in this list) and falls back to 0 if the label is
                // absent.
                val initialStatusIndex = adapterStatus.indexOf("Pendente")
                activity.spinnerStatus.setSelection(if (initialStatusIndex >= 0) initialStatusIndex else 0, false)
                val adapterSort = listOf("Mais recentes", "Mais antigos", "A-Z", "Z-A", "Mais pedidos", "Mais impulsionados")
                val adapterSortObj = ArrayAdapter(activity, android.R.layout.simple_spinner_item, adapterSort)
                adapterSortObj.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                activity.spinnerSort.setAdapter(adapterSortObj)

                // One shared listener in mode 2 serves all four filter spinners, so a change on
                // any of them goes through the same handler.
                val auto = AutoCommitLambda(activity, 2)
                activity.spinnerType.setOnItemSelectedListener(auto)
                activity.spinnerDate.setOnItemSelectedListener(auto)
                activity.spinnerStatus.setOnItemSelectedListener(auto)
                activity.spinnerSort.setOnItemSelectedListener(auto)
                // Seletores para Gerenciar Usuário
                val auto1 = AutoCommitLambda(activity, 0)
                // The uid spinner's listener is also kept on the activity, so the same instance
                // can be reached from there later.
                activity.adapterHolder = AutoCommitLambda(activity, 1)
                activity.spinnerUser.setOnItemSelectedListener(auto1)
                activity.spinnerUserUid.setOnItemSelectedListener(activity.adapterHolder)
                activity.checkPremiumPriority.setOnCheckedChangeListener(CheckChangeHandler(activity, 0))
                // The first load starts only after the views, adapter and listeners are in place.
                activity.loadAllOrders()
                activity.actionButton!!.setOnClickListener(MergedClickListener(activity, 3))
            }
            1 -> {
                // The list may be null and is passed on unchanged.
                val list = value as List<*>?
                activity.runOnUiThread(TaskRunnable(15, list, activity))
            }
            else -> {
                // ordersList is the Snackbar anchor and is asserted non-null, so this branch
                // throws unless kind 0 has already bound the views.
                Snackbar.make(activity.ordersList!!, "Pedidos do conteúdo removidos", Snackbar.LENGTH_SHORT).show()
                activity.loadAllOrders()
            }
        }
    }
}
