package app.actions

import android.widget.Toast
import com.jalritra.plus.PairingAcceptActivity

/** UI step posted to the main thread after a request threw. Kind 23: pairing confirm failed. */
class ShowFailureTask(val kind: Int, val activity: PairingAcceptActivity, val error: Throwable) : Runnable {
    override fun run() {
        Toast.makeText(activity, "Erro ao conectar TV: " + (error.message ?: error.javaClass.simpleName), Toast.LENGTH_LONG).show()
    }
}
