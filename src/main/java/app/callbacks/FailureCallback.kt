package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.app.R
import com.jalritra.plus.LoginActivity

/**
 * Kind 0: the user document could not be read or written after a Google sign-in; shows the error
 * on the login screen.
 */
class FailureCallback(
    @JvmField val activity: LoginActivity,
    @JvmField val kind: Int,
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            else -> {
                Log.e("GoogleAuth", "Falha ao acessar dados do usuário", e)
                val view = activity.findViewById<TextView>(R.id.textError)
                view?.text = "Falha ao logar com Google"
                view?.visibility = View.VISIBLE
            }
        }
    }
}
