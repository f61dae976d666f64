package app.callbacks

import android.content.Intent
import android.util.Log
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity

/**
 * Kind 5: result of reading the user document after a Google sign-in. A first sign-in writes the
 * new user's document (data); then the home screen opens in a fresh task.
 */
class DocumentCallback(
    @JvmField val reference: DocumentReference,
    @JvmField val kind: Int,
    @JvmField val data: Map<String, Any>,
    @JvmField val activity: LoginActivity,
) : (Any?) -> Any? {

    override fun invoke(result: Any?): Any? {
        when (kind) {
            else -> {
                val snapshot = result as DocumentSnapshot
                if (snapshot.exists()) {
                    openHome()
                } else {
                    Log.d("GoogleAuth", "Criando documento do usuário ${reference.id}")
                    reference.set(data)
                        .addOnSuccessListener { openHome() }
                        .addOnFailureListener(FailureCallback(activity, 0))
                }
            }
        }
        return Unit
    }

    private fun openHome() {
        val intent = Intent(activity, InicioActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        activity.finish()
    }
}
