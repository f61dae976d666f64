/*
 * Reports a failed task on the channel admin screen with a toast chosen by mode: 0 shows a save
 * error with its message, 1 shows a load error, and any other value reports a permission-check
 * failure and closes the activity.
 */
package app.callbacks

import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ChannelAdminActivity

class ChannelsFailureListener(private val activity: ChannelAdminActivity, private val mode: Int) : OnFailureListener {

    override fun onFailure(e: Exception) {

        when (mode) {

            0 -> {

        android.widget.Toast.makeText(activity, "Erro ao salvar canais: ${e.localizedMessage}", android.widget.Toast.LENGTH_LONG).show()
            }

            1 ->

                android.widget.Toast.makeText(activity, "Erro ao carregar canais", android.widget.Toast.LENGTH_SHORT).show()

            else -> {

        Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
        activity.finish()
            }
        }

    }
}
