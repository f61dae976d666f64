/*
 * Reports a failed Firestore task during Google sign-in: it logs the exception under the
 * GoogleAuth tag and shows its localized message in the login screen's error view, with the
 * wording chosen by the step the listener was built with.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.app.R
import com.jalritra.plus.LoginActivity

// step 0: failure while checking whether the user exists; otherwise: failure while saving the user
class LoginFirestoreFailureListener(val activity: LoginActivity, val step: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when {
            // Only step 0 gets the read-failure wording; every other step value, not just 1, falls
            // to the save-failure branch.
            step == 0 -> {
                Log.e("GoogleAuth", "Erro ao verificar existência do usuário no Firestore: ${e.getLocalizedMessage()}", e)
                activity.findViewById<TextView>(R.id.textError).apply {
                    text = "Erro ao acessar dados do usuário: ${e.getLocalizedMessage()}"
                    visibility = View.VISIBLE
                }
            }
            else -> {
                Log.e("GoogleAuth", "Erro ao salvar usuário Google no Firestore: ${e.getLocalizedMessage()}", e)
                activity.findViewById<TextView>(R.id.textError).apply {
                    text = "Erro ao salvar dados do usuário: ${e.getLocalizedMessage()}"
                    visibility = View.VISIBLE
                }
            }
        }
    }
}
