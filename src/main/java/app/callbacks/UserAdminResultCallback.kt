/*
 * One function object handles several results on the users admin screen, switched by kind. The
 * admin-check branch wires the close button, the list adapter, the premium-only chip and the
 * search box, but only once the role is confirmed. It then starts the first load through
 * reloadUsers. The failure kinds clear the loading state and show a per-kind label with the
 * exception message. The password-reset kind only shows a toast.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.UserAdminActivity

/**
 * Results on the users admin screen. Kind 4 is the admin check (users/{uid} read) that sets the
 * screen up; kind 5 is a sent password reset; the other kinds are failures of repository writes
 * and reads (1 premium removal, 2 block toggle, 3 first page, 6 premium days, 8 test hours,
 * 10 search over all users).
 */
class UserAdminResultCallback(val activity: UserAdminActivity, val kind: Int) : (Any?) -> Any? {
    /**
     * Always returns Unit. result is read as a DocumentSnapshot for kind 4, ignored for kind 5,
     * and taken as an Exception for the other kinds.
     */
    override fun invoke(result: Any?): Any? {
        when (kind) {
            4 -> {
                // The role sits inside the map field data, not at the top level, and a missing map
                // or role defaults to user.
                val data = (result as DocumentSnapshot).get("data") as? Map<*, *>
                val role = data?.get("role") as? String ?: "user"
                // Anything other than exactly admin, the user default included, closes the screen
                // before any view is wired.
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return Unit
                }
                val binding = activity.binding
                binding.buttonClose.setOnClickListener { activity.finish() }
                // The adapter is stored on activity.adapter, and the recycler below receives that
                // same instance.
                activity.adapter = AdminListAdapter(PremiumErrorCallback(activity, 0))
                val recycler = binding.recyclerUsers as RecyclerView
                recycler.layoutManager = LinearLayoutManager(activity)
                recycler.adapter = activity.adapter
                // CheckChangeHandler kind 1 handles toggling of the premium-only chip.
                binding.chipPremiumOnly.setOnCheckedChangeListener(CheckChangeHandler(activity, 1))
                (binding.searchView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Both submitting and every text change filter at once, and returning true
                    // marks the event as handled.
                    override fun onQueryTextSubmit(query: String?): Boolean {
                        activity.filterUsers(query)
                        return true
                    }

                    override fun onQueryTextChange(newText: String?): Boolean {
                        activity.filterUsers(newText)
                        return true
                    }
                })
                // The first load runs only after every listener is in place.
                activity.reloadUsers()
            }
            // Kind 5 does not call setLoading.
            5 -> Toast.makeText(activity, "E-mail de redefinição enviado", Toast.LENGTH_SHORT).show()
            else -> {
                // Every failure kind clears the loading indicator before it reports.
                activity.setLoading(false)
                // A result that is not an Exception gives an empty message, so the toast reads
                // like "Erro ao carregar usuários: ".
                val message = (result as? Exception)?.message ?: ""
                // Kinds 3 and 10 share a label. Kinds 6 and 8, and any kind not listed, fall to
                // the premium activation label.
                val label = when (kind) {
                    1 -> "Erro ao remover premium"
                    2 -> "Erro ao atualizar bloqueio"
                    3, 10 -> "Erro ao carregar usuários"
                    else -> "Erro ao ativar premium"
                }
                Toast.makeText(activity, "$label: $message", Toast.LENGTH_LONG).show()
            }
        }
        return Unit
    }
}
