package app.callbacks

import android.widget.Toast
import com.jalritra.plus.PairingAcceptActivity

/**
 * The paired-TV list request ended without a list (UI thread): kind 0 the server answered without
 * "ok", kind 1 the request failed. The list is shown empty either way.
 */
class PairingResultTask(val activity: PairingAcceptActivity, val kind: Int) : Runnable {
    override fun run() {
        val text = if (kind == 0) "Não foi possível listar as TVs" else "Erro ao listar TVs"
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show()
        activity.showTvList(emptyList<Any>())
    }
}
