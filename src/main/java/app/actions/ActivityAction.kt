package app.actions

import android.content.Intent
import android.widget.Toast
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.RegisterActivity

/**
 * Success callback of an activity's Firestore write (kind 21, the only one used: the new user's
 * document was stored by RegisterActivity, so the home screen opens in a fresh task).
 */
class ActivityAction(private val activity: RegisterActivity, private val kind: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        Toast.makeText(activity, "Cadastro realizado com sucesso!", Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, InicioActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
        return Unit
    }
}
