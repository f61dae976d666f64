/*
 * Runs after a trial premium grant: shows a toast, updates the matching user in the activity's
 * list, reapplies the search filter, then offers a dialog to notify that user.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import androidx.appcompat.app.AlertDialog

class PremiumActivationAction2(
    private val activity: UserAdminActivity,
    private val hours: Int,
    private val user: AdminUser,
    private val premiumStart: Long,
    private val premiumEnd: Long,
) : () -> Any {
    override operator fun invoke(): Any {

        Toast.makeText(activity, "Premium ativado por $hours horas", Toast.LENGTH_SHORT).show()

        // map builds a new list: each entry whose uid matches is copied with premium set and the
        // given start, end and hours; every other entry is kept as is.
        activity.allUsers = activity.allUsers.map { u ->
            if (u.uid == user.uid) {
                u.copy(
                    premium = true,
                    lastTestAtMillis = premiumStart,
                    premiumUntilMillis = premiumEnd,
                    lastTestHours = hours
                )
            } else u
        }
        // The filter is reapplied after the list swap so the visible results include the update; a
        // null query is passed through as null.
        val filterText = (activity.binding.searchView as SearchView).query?.toString()
        activity.filterUsers(filterText)

        val defaultMessage = "Olá ${user.nome}! Você recebeu $hours horas ${"de premium para testar a plataforma. Aproveite!"}"

        AlertDialog.Builder(activity)
            .setTitle("Enviar notificação de premium?")
            .setMessage("Deseja notificar ${user.nome} sobre a ativação do premium de teste?")
            .setPositiveButton("Enviar notificação", PremiumConfirmListener(
                activity,
                user,
                defaultMessage,
                2
            ))
            .setNeutralButton("Personalizar", PremiumConfirmListener(
                hours,
                3,
                activity,
                user,
                defaultMessage
            ))
            .setNegativeButton("Não enviar", null)
            .show()
        return Unit
    }
}
