package app.callbacks

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.ChannelAdminActivity

/** A failed read of config/channels on the channel admin screen (kind 1, the only one used). */
class ChannelFailureHandler(private val activity: ChannelAdminActivity, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("ChannelAdmin", "Falha ao carregar canais", e)
        Toast.makeText(activity, "Erro ao carregar canais: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
