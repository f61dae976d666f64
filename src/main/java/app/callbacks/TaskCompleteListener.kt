/*
 * A completion listener for Play services tasks shared by two screens, with the host cast
 * according to kind. Kind 0 runs after a Google sign-out and starts the sign-in flow on
 * LoginActivity. Any other kind handles a Firestore document read for ManageOrdersActivity. It
 * clears the loading indicators, reads the document's "data" list of orders, shows pending movie
 * and series counts, and filters the orders by the type and date spinners. Finally it reads the
 * users collection and hands the filtered orders and per-user counts to OrdersResultCallback.
 */
package app.callbacks

import android.util.Log
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.ManageOrdersActivity
import androidx.appcompat.app.AppCompatActivity
import java.util.Locale

class TaskCompleteListener<T>(private val host: AppCompatActivity, private val kind: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        when (kind) {
            0 -> {
                // The host must really be a LoginActivity for kind 0, or this cast throws.
                val self = host as LoginActivity
                Log.d("GoogleAuth", "signOut() completed. Launching signInIntent...")
                self.startActivityForResult(self.googleSignInClient.signInIntent, self.RC_SIGN_IN)
            }
            else -> {
                val self = host as ManageOrdersActivity
                // The loading indicators and flag are cleared before the success check, so they
                // also stop when the load fails.
                self.loading = false
                self.progress.visibility = View.GONE
                self.swipeRefresh?.isRefreshing = false
                if (!task.isSuccessful) {
                    // A duration of 0 is Snackbar.LENGTH_LONG, and ordersList must be set for this
                    // call to succeed.
                    com.google.android.material.snackbar.Snackbar.make(self.ordersList!!, "Erro ao carregar pedidos", 0).show()
                    return
                }
                // A null snapshot, a missing "data" field or a non-list value all yield an empty
                // list, so the counts become 0 and nothing passes the filter.
                val snapshot = task.result as DocumentSnapshot?
                // Keep only the entries of "data" that are maps
                val data = (snapshot?.get("data") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                // Per-user sum of the values of all orders
                val countsByUser = data.asSequence()
                    .mapNotNull { o -> (o["userId"] as? String)?.let { it to 1 } }
                    .groupBy({ it.first }, { it.second })
                    .mapValues { entry -> entry.value.sum() }
                // Distinct pending (mediaType, id) pairs
                val pending = data.asSequence()
                    .filter { (it["status"] as? String) == "pending_payment" }
                    .map { (it["mediaType"] as? String) to it["id"]?.toString() }
                    .filter { it.second != null }
                    .toSet()
                // pending is a set, so two pending orders with the same mediaType and id count
                // once. For example, pending movies with ids 5, 5 and 7 give Filmes 2. mediaType
                // is matched exactly here but lowercased in the filter below.
                val movies = pending.count { it.first == "movie" }
                val series = pending.count { it.first == "tv" }
                self.textPendingCounts.text = "Pendentes: Filmes $movies · Séries $series"
                // Lowercasing turns "Filme" and "Série" into the keys matched below; any other
                // label, or no selection, means no type filter.
                val type = (self.spinnerType.selectedItem as? String)?.lowercase(Locale.getDefault()) ?: "todos"
                val window = (self.spinnerDate.selectedItem as? String) ?: "Todas"
                val now = System.currentTimeMillis()
                // "Hoje" means the last 24 hours, not since midnight. "7 dias" puts the cutoff
                // 604,800,000 ms before now.
                val cutoff = when (window) {
                    "Hoje" -> now - (24L * 60L * 60L * 1000L)
                    "7 dias" -> now - (7L * 24L * 60L * 60L * 1000L)
                    "30 dias" -> now - (30L * 24L * 60L * 60L * 1000L)
                    else -> null
                }
                val filtered = data.filter { o ->
                    val mt = (o["mediaType"] as? String)?.lowercase(Locale.getDefault())
                    val created = (o["createdAt"] as? Number)?.toLong()
                    val typeOk = when (type) {
                        "filme" -> mt == "movie"
                        "série" -> mt == "tv"
                        else -> true
                    }
                    // Without a date window every order passes. With one, an order lacking
                    // createdAt counts as 0 and is dropped.
                    val dateOk = if (cutoff == null) {
                        true
                    } else {
                        (created ?: 0L) >= cutoff
                    }
                    typeOk && dateOk
                }
                // The users collection is read after filtering, and kind 29 of
                // SuccessListenerAdapter passes the result to the same OrdersResultCallback that a
                // failure calls with null.
                self.firestore.collection("users").get()
                    .addOnSuccessListener(SuccessListenerAdapter(OrdersResultCallback(filtered as ArrayList<Map<String, Any?>>, 6, self, countsByUser), 29))
                    // Without the users read the orders are still shown, with uids for names.
                    .addOnFailureListener { OrdersResultCallback(filtered as ArrayList<Map<String, Any?>>, 6, self, countsByUser).invoke(null) }
            }
        }
    }
}
