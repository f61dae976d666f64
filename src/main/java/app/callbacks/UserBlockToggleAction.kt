/*
 * Runs after a user's blocked flag changes. It shows a toast and rebuilds allUsers, copying each
 * entry with the selected uid to newBlockedState. Then it runs filterUsers again with the search
 * view's current query, so the visible list reflects the change.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

/**
 * Mostra o aviso de bloqueio/desbloqueio, atualiza o usuário na lista
 * e reaplica o filtro atual da busca.
 */
class UserBlockToggleAction(
    val activity: UserAdminActivity,
    val selectedUser: AdminUser,
    val newBlockedState: Boolean,
) : () -> Unit {
    override operator fun invoke() {
        Toast.makeText(
            activity,
            (if (newBlockedState) "Usuário bloqueado" else "Usuário desbloqueado"),
            Toast.LENGTH_SHORT
        ).show()

        // The list is presized to allUsers' size when it is a Collection, otherwise to 10. The
        // capacity affects only allocation.
        val updatedAll: MutableList<AdminUser> = ArrayList<AdminUser>(
            (activity.allUsers as? Collection<*>)?.size ?: 10
        )
        for (user: AdminUser in activity.allUsers) {
            var tmp = user
            // Every user with a matching uid is replaced, so duplicate uids all change; list order
            // is kept.
            when ((tmp.uid == selectedUser.uid)) {
                true -> {
                    val userObj = tmp
                    tmp = userObj.copy(
                        blocked = newBlockedState,
                    )
                }
                false -> {}
            }
            updatedAll.add(tmp)
        }
        activity.allUsers = updatedAll
        (activity.binding.searchView as SearchView)
            .query
            .let {
                val elvisRes: String? = it?.toString()
                // A null query reaches filterUsers as null.
                activity.filterUsers(elvisRes)
            }
    }
}
