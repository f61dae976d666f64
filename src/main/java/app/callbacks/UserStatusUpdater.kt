/*
 * Runnable that applies the HTTP status of a request changing a user's disabled flag in
 * UserAdminActivity. It clears the loading state first in every case.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.util.AppHelpers
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

/** Applies the result of an account (de)activation request to the user list. */
class UserStatusUpdater(
    private val activity: UserAdminActivity,
    private val statusCode: Int,
    private val active: Boolean,
    private val errorPrefix: String,
    private val user: AdminUser,
) : Runnable {
    override fun run() {
        val act = activity
        act.setLoading(false)
        val target = statusCode
        // Any 2xx status counts as success, so 204 updates the list while 403 shows the error
        // toast.
        if (target in 200..299) {
            val newActive = active
            Toast.makeText(act, if (newActive) "Conta desativada" else "Conta reativada", Toast.LENGTH_SHORT).show()
            // active is written into disabled, so true marks the account disabled. Only entries
            // with the same uid change.
            val updated =
                act.allUsers.map { u ->
                    if (u.uid == user.uid) u.copy(disabled = newActive) else u
                }
            act.allUsers = updated
            // Reapplies the current search text so the change is shown without dropping the
            // filter.
            act.filterUsers((act.binding.searchView as SearchView).query?.toString())
        } else {
            val err = errorPrefix
            Toast.makeText(act, AppHelpers.concatWithSeparators(target, "Erro (", "): ", err), Toast.LENGTH_LONG).show()
        }
    }
}
