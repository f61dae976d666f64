/*
 * Reports profile errors for ProfileActivity: type 0 only toasts an upload network error, while 1
 * and any other value toast an IPTV response error, clear the loading flag, re-enable the IPTV
 * data row and close the dialog so the user can retry. It touches views, so it must run on the
 * main thread.
 */
package app.callbacks

import android.widget.LinearLayout
import android.widget.Toast
import com.jalritra.plus.ProfileActivity

class ProfileErrorRunnable(@JvmField val activity: ProfileActivity, @JvmField val type: Int) : Runnable {

    override fun run() {
        val act = activity
        val type = this.type
        when (type) {
            0 -> {
                Toast.makeText(act, "Erro de rede no upload.", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                Toast.makeText(act, "Resposta IPTV incompleta.", Toast.LENGTH_LONG).show()
                act.isLoading = false
                (act.binding.rowMeusDadosIptv as LinearLayout).setEnabled(true)
                act.dismissDialog()
            }
            else -> {
                Toast.makeText(act, "Erro ao processar resposta IPTV.", Toast.LENGTH_LONG).show()
                act.isLoading = false
                (act.binding.rowMeusDadosIptv as LinearLayout).setEnabled(true)
                act.dismissDialog()
            }
        }
    }
}
