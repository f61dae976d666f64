/*
 * Reacts to a failed Firestore task on the admin contents config screen, choosing what to do from
 * the action code given at construction. Code 0 retries by reading the app_config/contents
 * document directly, handing success to AdminConfigBinder and failure to a new listener with code
 * 3. Codes 1 to 6 hide the progress view and show a long error toast built from the exception
 * message. Any other code shows a short permission toast and closes the screen.
 */
package app.callbacks

import android.view.View
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * The action code is fixed for the life of the instance, so each listener always takes the same
 * branch in onFailure; separate instances are created for each step that needs a different
 * reaction.
 */
class AdminContentsFailureListener(
    val activity: AdminContentsConfigActivity,
    val action: Int
) : OnFailureListener {
    override fun onFailure(ex: Exception) {
        // The message may be null, and Kotlin string templates then put the text "null" into the
        // toast.
        val msg = ex.message
        when (action) {
            0 -> {
                // Fall back to loading the contents document directly
                val adminContentsConfigActivity = activity
                val snapshot = adminContentsConfigActivity.db.value
                // get() only starts an asynchronous read; the listeners attached below run when
                // the returned Task completes.
                val document = snapshot.collection("app_config").document("contents").get()
                // The binder is created before the read finishes and only receives the
                // DocumentSnapshot if the read succeeds.
                val adminContentsLoader = AdminConfigBinder(adminContentsConfigActivity, 0)
                val sortKeyComparator = OnSuccessListener<DocumentSnapshot> { adminContentsLoader.invoke(it) }
                // Failure of this fallback read uses code 3, which only reports the error, so a
                // failing fallback cannot start another fallback.
                document.addOnSuccessListener(sortKeyComparator)
                    .addOnFailureListener(AdminContentsFailureListener(activity, 3))
            }
            1 -> {
                val configActivity = activity
                // Each error branch hides the progress view before showing a long
                // toast.
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Falha ao obter token: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            2 -> {
                val configActivity = activity
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Erro ao salvar: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            3 -> {
                val configActivity = activity
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Erro ao carregar: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            4 -> {
                val configActivity = activity
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Salvo, mas falhou atualizar legado: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            // Codes 5 and 6 show the same token message as code 1; only the code passed by the
            // caller differs.
            5 -> {
                val configActivity = activity
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Falha ao obter token: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            6 -> {
                val configActivity = activity
                configActivity.progress.visibility = View.GONE
                android.widget.Toast.makeText(
                    configActivity,
                    "Falha ao obter token: $msg",
                    android.widget.Toast.LENGTH_LONG
                ).show()
            }
            else -> {
                // Codes outside 0 to 6 land here; unlike the other error branches, this one leaves
                // the progress view as it is and ends the activity after the toast.
                android.widget.Toast.makeText(
                    activity,
                    "Falha ao verificar permiss\u00e3o",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                activity.finish()
            }
        }
    }
}
