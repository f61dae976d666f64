/*
 * Applies the result of a request to UserAdminActivity: it always clears the loading state, then
 * acts on the status code. In mode 0, a 2xx body is parsed as JSON and passed to showInvites. In
 * any other mode, a 2xx result removes the user from allUsers and re-applies the current search. A
 * non-2xx code shows a long toast with the code and the body.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import org.json.JSONObject

class UserDeleteTask(
    private val statusCode: Int,
    private val mode: Int,
    private val activity: UserAdminActivity,
    private val user: AdminUser,
    private val body: String,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                activity.setLoading(false)
                if (statusCode in 200..299) {
                    // If the body is not valid JSON or showInvites throws, a toast with the error
                    // message is shown instead.
                    try {
                        activity.showInvites(user, JSONObject(body))
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Falha ao ler dados: ${e.localizedMessage}", Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(activity, "Erro ($statusCode): $body", Toast.LENGTH_LONG).show()
                }
            }
            else -> {
                activity.setLoading(false)
                if (statusCode in 200..299) {
                    Toast.makeText(activity, "Conta excluída", Toast.LENGTH_SHORT).show()
                    // Entries are matched by uid, so every entry with that uid is removed.
                    activity.allUsers = activity.allUsers.filter { it.uid != user.uid }
                    // Filtering again with the search box's current query brings the visible list
                    // in line with the reduced allUsers.
                    activity.filterUsers((activity.binding.searchView as SearchView).query?.toString())
                } else {
                    Toast.makeText(activity, "Erro ao excluir ($statusCode): $body", Toast.LENGTH_LONG).show()
                }
            }
        }
    }
}
