/*
 * Receives pages of admin users along with the last document snapshot. Kind 0 takes the first page
 * and replaces the user list; any other kind appends a further page. Both store the snapshot as
 * lastDocument and set endReached when a page comes back empty.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

class UserListCallback(val activity: UserAdminActivity, val kind: Int) : (List<Any?>, DocumentSnapshot?) -> Unit {
    override fun invoke(list: List<Any?>, snapshot: DocumentSnapshot?) {
        when (kind) {
            0 -> {
                // First page loaded
                activity.setLoading(false)
                activity.lastDocument = snapshot
                activity.endReached = list.isEmpty()
                if (activity.endReached) {
                    activity.endReached = true
                }
                // The first page replaces allUsers and is filtered with whatever query the search
                // view currently holds.
                activity.allUsers = list as List<AdminUser>
                val query = (activity.binding.searchView as SearchView).query
                activity.filterUsers(query?.toString())
            }
            else -> {
                // Next page loaded
                activity.lastDocument = snapshot
                if (list.isEmpty()) {
                    activity.endReached = true
                    activity.endReached = true
                } else {
                    activity.allUsers = activity.allUsers + list as List<AdminUser>
                    val query = (activity.binding.searchView as SearchView).query?.toString()
                    // With a search active, the whole combined list is filtered again. Otherwise
                    // only the new rows are appended to the adapter.
                    if (query != null && !query.isBlank()) {
                        activity.filterUsers(query)
                    } else {
                        val adapter = activity.adapter
                        if (list.isNotEmpty()) {
                            // For example, 20 shown rows plus 10 loaded gives
                            // notifyItemRangeInserted(20, 10), starting at the old size.
                            val size = adapter.items.size
                            adapter.items = adapter.items + list.filterNotNull()
                            adapter.notifyItemRangeInserted(size, list.size)
                        }
                        (activity.binding.textEmpty as TextView).visibility = if (activity.adapter.items.size == 0) View.VISIBLE else View.GONE
                    }
                }
                // Reset after every further page, whether it was empty or not.
                activity.loadingPage = false
            }
        }
    }
}
