/*
 * Runs as a no-argument callback after a user is granted premium, and updates the admin list in
 * memory. The two public constructors differ only in argument order and in the mode they set, and
 * mode only changes the toast text: mode 0 names the number of days and mode 1 does not. Both
 * paths replace the matching user in allUsers with a premium copy carrying expiresAt, reapply the
 * current search filter, then call offerPremiumNotification.
 */
package app.callbacks

import android.widget.Toast
import androidx.appcompat.widget.SearchView
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

class PremiumActivationAction private constructor(
    val mode: Int,
    val activity: UserAdminActivity,
    val user: AdminUser,
    val days: Int,
    val expiresAt: Long,
) : Function0<Any> {
    constructor(
        activity: UserAdminActivity,
        days: Int,
        user: AdminUser,
        expiresAt: Long,
    ) : this(0, activity, user, days, expiresAt)

    constructor(
        activity: UserAdminActivity,
        user: AdminUser,
        days: Int,
        expiresAt: Long,
    ) : this(1, activity, user, days, expiresAt)

    override fun invoke(): Any {
        // The days value is what gets passed to offerPremiumNotification, under the local name
        // filterId.
        val filterId = days
        val targetUser = user
        val activity = activity
        if (mode != 0) {
            Toast.makeText(activity, "Premium ativado", Toast.LENGTH_SHORT).show()
            // Users are matched by uid and every other entry is kept unchanged, so every entry
            // sharing that uid is updated.
            val mapFn: (AdminUser) -> AdminUser = { current ->
                if (current.uid == targetUser.uid) {
                    current.copy(
                        premium = true,
                        premiumUntilMillis = expiresAt
                    )
                } else {
                    current
                }
            }
            val all = activity.allUsers
            activity.allUsers = all.map(mapFn)
            // Filtering again with the search view's current query, or null if it has none, keeps
            // the visible list in step with the new allUsers.
            activity.filterUsers((activity.binding.searchView as SearchView).query?.toString())
            activity.offerPremiumNotification(targetUser, filterId)
            return Unit
        }
        Toast.makeText(activity, "Premium ativado por " + filterId + " dias", Toast.LENGTH_SHORT).show()
        val mapFn: (AdminUser) -> AdminUser = { current ->
            if (current.uid == targetUser.uid) {
                current.copy(
                    premium = true,
                    premiumUntilMillis = expiresAt
                )
            } else {
                current
            }
        }
        val all = activity.allUsers
        activity.allUsers = all.map(mapFn)
        activity.filterUsers((activity.binding.searchView as SearchView).query?.toString())
        activity.offerPremiumNotification(targetUser, filterId)
        return Unit
    }
}
