package app.util

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.PlayerChannelActivity

/**
 * UI step posted to the main thread. Kind 1: the pairing confirm request answered with a non-2xx
 * code (value). Kind 2: channel link value is still not playing after the wait; offers a retry.
 */
class ShowResponseCodeTask(val activity: Any, val value: Int, val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            1 -> {
                val pairing = activity as PairingAcceptActivity
                Toast.makeText(pairing, "Falha ao conectar TV: HTTP $value", Toast.LENGTH_LONG).show()
            }
            else -> {
                val player = activity as PlayerChannelActivity
                if (player.isFinishing || player.isDestroyed) return
                AlertDialog.Builder(player)
                    .setTitle("Canal indisponível")
                    .setMessage("Não foi possível carregar este canal.")
                    .setPositiveButton("Tentar novamente") { _, _ ->
                        player.retryCount = 0
                        player.playStream(value)
                    }
                    .setNegativeButton("Sair") { _, _ -> player.finish() }
                    .show()
            }
        }
    }
}
