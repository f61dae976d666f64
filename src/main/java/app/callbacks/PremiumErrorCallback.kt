/*
 * Handles two unrelated admin events in invoke, chosen by kind. Kind 0 expects an AdminUser and
 * opens that user's action menu. Every other kind expects a failure and clears the loading state.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

/**
 * Users admin screen. Kind 0 is the tap on a user row (AdminListAdapter user mode): it offers the
 * actions DialogClickListener3 carries out. Kind 9 is the failure of a premium expiry write.
 */
class PremiumErrorCallback(val activity: UserAdminActivity, val kind: Int) : (Any?) -> Any {
    override fun invoke(value: Any?): Any {
        when (kind) {
            0 -> {
                // Any other value type throws ClassCastException here.
                val user = value as AdminUser
                // The toggle labels follow the user's current state, and the same strings are
                // handed to DialogClickListener3 together with the list.
                val grantPremiumText = if (user.premium) "Remover premium" else "Conceder premium"
                val blockText = if (user.blocked) "Desbloquear" else "Bloquear"
                val options = arrayListOf(
                    "Ver detalhes",
                    "Ver indicações",
                    grantPremiumText,
                    blockText,
                    "Enviar reset de senha",
                    "Enviar notificação",
                    "Excluir conta",
                    if (user.disabled) "Reativar conta" else "Desativar conta"
                )
                AlertDialog.Builder(activity)
                    .setTitle(user.nome)
                    .setItems(options.toTypedArray(), DialogClickListener3(options, activity, user, grantPremiumText, blockText, 1))
                    .setNegativeButton("Fechar", null)
                    .show()
            }
            else -> {
                activity.setLoading(false)
                // A value that is not an Exception leaves the message part of the toast empty.
                Toast.makeText(activity, "Erro ao ativar premium: ${(value as? Exception)?.message ?: ""}", Toast.LENGTH_LONG).show()
            }
        }
        return Unit
    }
}
