package app.callbacks

import android.widget.Toast
import com.jalritra.plus.PairingAcceptActivity

/**
 * Pairing results shown on the main thread. Kind 2: the TV was connected. Kind 3: the code was
 * refused. Kind 4: the code is valid, so the activity asks for confirmation. Kind 5: the check failed.
 */
class PairingUiAction(val activity: PairingAcceptActivity, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> {
                Toast.makeText(activity, "TV conectada com sucesso", Toast.LENGTH_LONG).show()
                activity.finish()
            }
            3 -> {
                Toast.makeText(activity, "Código inválido ou expirado", Toast.LENGTH_LONG).show()
                activity.finish()
            }
            4 -> activity.onCodeChecked()
            else -> {
                Toast.makeText(activity, "Falha ao verificar o código", Toast.LENGTH_LONG).show()
                activity.finish()
            }
        }
    }
}
