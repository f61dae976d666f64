package app.callbacks

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.ads2.LoadingDialog
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.jalritra.plus.LoginActivity

/**
 * Result of a password-reset e-mail sent for an address with no known sign-in method (kind 0):
 * closes the progress dialog and tells the outcome.
 */
class PasswordResetCompleteListener(
    private val loading: LoadingDialog,
    private val activity: LoginActivity,
    private val email: String,
    private val kind: Int,
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        loading.dismiss2()
        if (task.isSuccessful) {
            AlertDialog.Builder(activity)
                .setTitle("Recuperação de senha")
                .setMessage("Se o e-mail $email estiver cadastrado, enviamos um link para redefinir sua senha.")
                .setPositiveButton("OK", null)
                .show()
        } else {
            Toast.makeText(
                activity,
                task.exception?.localizedMessage ?: "Não foi possível enviar o e-mail de recuperação.",
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
