/*
 * OnCompleteListener for Firebase tasks on the login and register screens, with kind fixed by
 * which public constructor is used. The password-reset flow chains two instances. kind 0 receives
 * the sign-in methods for the e-mail and, when a password method exists, starts
 * sendPasswordResetEmail with a new kind 1 instance that reports the outcome. kind 2 runs after
 * account creation and writes a user document into the Firestore users collection. When a task
 * fails, errorView gets the message and is made visible.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import app.actions.ActivityAction
import app.ads2.LoadingDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.SignInMethodQueryResult
import com.google.firebase.firestore.FieldValue
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.RegisterActivity
import androidx.appcompat.app.AlertDialog

/** kind=0: checks the sign-in methods before a password reset; kind=1: result of the reset e-mail; kind=2: stores a newly registered user. */
class AuthCompleteListener<T> private constructor(
    private val kind: Int,
    private val context: Any?,
    private val errorView: TextView,
    private val password: Any?,
    private val email: String,
) : OnCompleteListener<T> {
    /**
     * In the reset-check variant (kind 0) the loading dialog goes into context and the activity
     * into password, so these field names do not describe what they hold.
     */
    constructor(loading: LoadingDialog, err: TextView, act: LoginActivity, e: String) : this(0, loading, err, act, e) {
    }
    constructor(ld: LoadingDialog, act: LoginActivity, e: String, tv: TextView) : this(1, ld, tv, act, e) {
    }
    /**
     * In the register variant (kind 2), context holds the activity, password holds p and email
     * holds e.
     */
    constructor(act: RegisterActivity, e: String, p: String, err: TextView) : this(2, act, err, p, e) {
    }

    override fun onComplete(task: Task<T>) {
        val errorView = errorView
        val email = email
        when (kind) {
            0 -> {
                val ld = context as LoadingDialog
                val act = password as LoginActivity
                ld.dismiss2()
                if (task.isSuccessful) {
                    // A null result is treated as an empty method list, which sends control to the
                    // methods-empty branch below.
                    val res = task.result as SignInMethodQueryResult?
                    val methods = res?.signInMethods ?: emptyList()
                    val hasPassword = methods.contains("password")
                    val hasGoogle = methods.contains("google.com")
                    // Branch order matters: a password method wins even when Google is also
                    // linked, so an account with both methods still gets a reset e-mail.
                    if (hasPassword) {
                        val sending = LoadingDialog(act)
                        sending.show("Enviando e-mail...")
                        act.auth.sendPasswordResetEmail(email)
                            .addOnCompleteListener(AuthCompleteListener(sending, act, email, errorView))
                    } else if (hasGoogle && !hasPassword) {
                        AlertDialog.Builder(act)
                            .setTitle("Conta do Google").setMessage("Este e-mail está associado a login com Google. Faça login usando o botão 'Entrar com Google'.").setPositiveButton("OK", null)
                            .show()
                    } else if (methods.isEmpty()) {
                        // When no methods are listed a reset is still requested, but its result
                        // goes to PasswordResetCompleteListener instead of a kind 1 instance.
                        val sending = LoadingDialog(act)
                        sending.show("Enviando e-mail...")
                        act.auth.sendPasswordResetEmail(email)
                            .addOnCompleteListener(PasswordResetCompleteListener(sending, act, email, 0))
                    } else {
                        AlertDialog.Builder(act)
                            .setTitle("Atenção").setMessage("Este e-mail não usa senha. Tente 'Entrar com Google'.").setPositiveButton("OK", null)
                            .show()
                    }
                } else {
                    errorView.text =
                        task.exception?.localizedMessage
                            ?: "Erro ao verificar métodos de login."
                    errorView.visibility = View.VISIBLE
                }
            }

            1 -> {
                val ld = context as LoadingDialog
                val act = password as LoginActivity
                ld.dismiss2()
                if (task.isSuccessful) {
                    // The same conditional wording is shown for any successful task, whether or
                    // not an account exists.
                    AlertDialog.Builder(act)
                        .setTitle("Recuperação de senha").setMessage("Se o e-mail $email estiver cadastrado, enviamos um link para redefinir sua senha.").setPositiveButton("OK", null)
                        .show()
                } else {
                    errorView.text =
                        task.exception?.localizedMessage
                            ?: "Não foi possível enviar o e-mail de recuperação."
                    errorView.visibility = View.VISIBLE
                }
            }

            else -> {
                val act = context as RegisterActivity
                val e = password as String
                if (task.isSuccessful) {
                    val currentUser = act.auth.currentUser
                    // Without a signed-in user the uid falls back to an empty string. That value
                    // is then used as both the document id and the uid field.
                    val userId = currentUser?.uid ?: ""
                    // All fields sit under one data map. The constructor's e is stored as nome and
                    // p as email, and createdAt is filled by the server clock when the document is
                    // written.
                    val userData =
                        hashMapOf("data" to hashMapOf("nome" to email, "email" to e, "uid" to userId, "favoritos" to emptyList<Any>(), "favoritoscanais" to emptyList<Any>(), "premium" to false, "createdAt" to FieldValue.serverTimestamp()))
                    // set replaces any existing document with this id. Success and failure are
                    // handed to listener classes with their own kind numbers.
                    act.firestore.collection("users").document(userId)
                        .set(userData)
                        .addOnSuccessListener(SuccessListenerAdapter(ActivityAction(act, 21), 5))
                        .addOnFailureListener(ErrorViewFailureListener(errorView, 11))
                } else {
                    errorView.text =
                        "Erro ao cadastrar: ${task.exception?.localizedMessage ?: "Desconhecido"}"
                    errorView.visibility = View.VISIBLE
                }
            }
        }
    }
}
