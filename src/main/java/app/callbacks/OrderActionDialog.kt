/*
 * Builds the confirmation dialog for an order action, given a media type string and an integer id.
 * actionType 0 asks to mark the orders as added, 1 asks to deny them with an optional reason, and
 * any other value asks to remove them. Each Cancel button has no listener and only closes the
 * dialog. Each confirm button hands the id and media type to a handler that does the work.
 */
package app.callbacks

import android.content.DialogInterface
import android.widget.EditText
import com.jalritra.plus.ManageOrdersActivity

/** Shows the confirmation dialog for an action on the orders of one content item. */
class OrderActionDialog(val activity: ManageOrdersActivity, val actionType: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // The caller must pass a String first and a boxed Int second, or a ClassCastException is
        // thrown before any dialog appears.
        val mediaType = p1 as String
        val id = p2 as Int
        when (actionType) {
            0 -> {
                androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Marcar como adicionado?")
                    .setMessage("Isto atualizar\u00e1 o status de todos os pedidos deste conte\u00fado para 'adicionado'. Deseja continuar?")
                    .setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                    .setPositiveButton("Confirmar", OrderStatusHandler(id, 2, activity, mediaType))
                    .show()
                return Unit
            }
            1 -> {
                // One EditText instance is both shown through setView and given to
                // DenyOrdersHandler, so both refer to the same field.
                val text = EditText(activity)
                text.setHint("Motivo (opcional)")
                text.setMaxLines(3)
                androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Negar pedidos?")
                    .setMessage("Voc\u00ea pode informar um motivo para a nega\u00e7\u00e3o (opcional).").setView(text)
                    .setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                    .setPositiveButton("Negar", DenyOrdersHandler(text, activity, mediaType, id))
                    .show()
                return Unit
            }
            else -> {
                androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Remover pedidos?")
                    .setMessage("Deseja remover todos os pedidos deste conte\u00fado? Esta a\u00e7\u00e3o n\u00e3o pode ser desfeita.")
                    .setNegativeButton(android.R.string.cancel, null as DialogInterface.OnClickListener?)
                    .setPositiveButton("Remover", OrderStatusHandler(id, 0, activity, mediaType))
                    .show()
                return Unit
            }
        }
    }
}
