/*
 * Handles the result of a Firebase sign-in task for the login screen, choosing its branch by mode.
 * Payload's type depends on mode: a String e-mail for 0, a GoogleSignInAccount for 1, and an error
 * TextView for anything else; a mismatch throws ClassCastException at the cast. Mode 1 writes the
 * Google e-mail to "auth_prefs" under "last_google_email", and mode 0 later reads it back. Every
 * branch dismisses the loading dialog before showing its result.
 */
package app.callbacks

import android.view.View
import android.content.Intent
import android.util.Log
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity
import app.ads2.LoadingDialog
import app.feed.SuccessCallback

class LoginCompleteListener(val callback: LoadingDialog, val activity: LoginActivity, val payload: Any?, val mode: Int) : OnCompleteListener<com.google.firebase.auth.AuthResult> {
    /**
     * Fixes mode at 1, so any listener built from a GoogleSignInAccount always takes the Google
     * branch.
     */
    constructor(payload: GoogleSignInAccount, activity: LoginActivity, callback: LoadingDialog) : this(callback, activity, payload, 1) {}

    override fun onComplete(task: Task<com.google.firebase.auth.AuthResult>) {
        when (mode) {
            // Password reset requested: hint at Google sign-in when the e-mail belongs to a Google account
            0 -> {
                val email = payload as String
                // Task success is never checked in this branch, so one of the two messages below
                // appears whether or not the reset request succeeded.
                callback.dismiss2()
                val lastSignedInAccount = GoogleSignIn.getLastSignedInAccount(activity)

                // Throws if the activity's auth is null; the dialog has already been dismissed by
                // then.
                val auth = activity.auth ?: throw UninitializedPropertyAccessException("auth")
                val currentUser = auth.currentUser

                var storedEmail: String? = null
                try {
                    // Any failure reading preferences is swallowed, leaving storedEmail null so
                    // only the other two checks can match.
                    storedEmail = activity.getSharedPreferences("auth_prefs", 0).getString("last_google_email", null)
                } catch (_: Exception) {
                }

                var isGoogleAccount = lastSignedInAccount != null && lastSignedInAccount.email != null && lastSignedInAccount.email.equals(email, ignoreCase = true)

                if (!isGoogleAccount && currentUser != null) {
                    val providerData = currentUser.providerData
                    if (providerData != null && providerData.isNotEmpty()) {
                        val it = providerData.iterator()
                        while (true) {
                            if (!it.hasNext()) break
                            val next = it.next()
                            // The e-mail compared is the user's, not the provider's, so the loop
                            // stops at the first google.com entry if that e-mail matches.
                            if (next.providerId == "google.com") {
                                val userEmail = currentUser.email
                                if (userEmail != null && userEmail.equals(email, ignoreCase = true)) {
                                    isGoogleAccount = true
                                    break
                                }
                            }
                        }
                    }
                }
                if (!isGoogleAccount && storedEmail != null && storedEmail.equals(email, ignoreCase = true)) {
                    isGoogleAccount = true
                }

                // Only the wording changes; both texts say a link was sent "if" the e-mail is
                // registered.
                val message = if (isGoogleAccount) {
                    "Se este e-mail estiver cadastrado com senha, enviamos um link de redefinição. Caso sua conta seja do Google, use o botão 'Entrar com Google'."
                } else {
                    "Se este e-mail estiver cadastrado, enviamos um link de redefinição. Verifique sua caixa de entrada e spam."
                }

                androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Recuperação de senha").setMessage(message).setPositiveButton("OK", null).show()
            }
            // Firebase sign-in with a Google account finished
            1 -> {
                val account = payload as GoogleSignInAccount
                if (task.isSuccessful) {
                    Log.d("GoogleAuth", "Autenticação Firebase com Google bem-sucedida para ${account.email}")

                    val auth = activity.auth ?: throw UninitializedPropertyAccessException("auth")
                    val currentUser = auth.currentUser
                    // Falls back to an empty string when no user is signed in, and that value is
                    // used as the document id below.
                    val uid = currentUser?.uid ?: ""
                    val name = account.displayName ?: "Usuário Google"
                    val email = account.email ?: ""

                    try {
                        // Lets a later password-reset attempt in mode 0 recognise this address; an
                        // empty e-mail is stored as it is.
                        activity.getSharedPreferences("auth_prefs", 0).edit().putString("last_google_email", email).apply()
                        Log.d("GoogleAuth", "last_google_email salvo: $email")
                    } catch (e: Exception) {
                        Log.w("GoogleAuth", "Falha ao salvar last_google_email: ${e.localizedMessage}")
                    }

                    // New profile with default values; createdAt is filled in by the Firestore
                    // server, not the device clock.
                    val data = hashMapOf<String, Any>(*arrayOf(
                        Pair<String, Any>("nome", name),
                        Pair<String, Any>("email", email),
                        Pair<String, Any>("uid", uid),
                        Pair<String, Any>("favoritos", emptyList<Any>()),
                        Pair<String, Any>("favoritoscanais", emptyList<Any>()),
                        Pair<String, Any>("premium", false),
                        Pair<String, Any>("createdAt", FieldValue.serverTimestamp())
                    ))
                    // Dismissed before the Firestore read starts, so no loading indicator shows
                    // while it runs.
                    callback.dismiss2()

                    // Nests the profile under "data" before it goes to DocumentCallback.
                    val map = hashMapOf<String, Any>(*arrayOf(Pair<String, Any>("data", data)))
                    val reference = FirebaseFirestore.getInstance().collection("users").document(uid)

                    // Reads the user's document first; on success the reference and the nested map
                    // go to DocumentCallback, and a failed read goes to FailureCallback.
                    reference.get()
                        .addOnSuccessListener(SuccessCallback(DocumentCallback(reference, 5, map, activity), 24))
                        .addOnFailureListener(FailureCallback(activity, 0))
                } else {
                    Log.e("GoogleAuth", "Falha na autenticação Firebase com Google: ${task.exception?.localizedMessage}", task.exception)
                    callback.dismiss2()
                    // Shows the error in the activity's textError view, not in a view passed in
                    // the payload.
                    val view = activity.findViewById<TextView>(R.id.textError)
                    view.text = "Falha ao logar com Google"
                    view.visibility = View.VISIBLE
                }
            }
            // E-mail and password sign-in finished
            else -> {
                // In this branch the payload is the view that shows the login error.
                val errorView = payload as TextView
                callback.dismiss2()
                if (task.isSuccessful) {
                    val intent = Intent(activity, InicioActivity::class.java)
                    // The login screen is cleared from the back stack.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    activity.startActivity(intent)
                } else {
                    // The same text is shown for any failure cause, whether credentials or
                    // network.
                    errorView.text = "E-mail ou senha inválidos."
                    errorView.visibility = View.VISIBLE
                }
            }
        }
    }
}
