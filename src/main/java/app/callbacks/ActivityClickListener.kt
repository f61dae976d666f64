/*
 * Handles the settings screen's clicks by kind. Clearing never runs directly here, only from the
 * dialog's positive button.
 */
package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.SettingsActivity

/** Settings screen clicks: 0 closes the screen (toolbar back), 1 asks before clearing "continue watching". */
class ActivityClickListener(@JvmField val activity: SettingsActivity, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any kind other than 0 shows the dialog; Cancelar only closes it.
        when (kind) {
            0 -> activity.finish()
            else -> AlertDialog.Builder(activity)
                .setTitle("Limpar \"Continuar assistindo\"")
                .setMessage("Remover todos os itens de \"Continuar assistindo\" e o progresso salvo?")
                .setPositiveButton("Limpar", DialogClickListener2(activity, 1))
                .setNegativeButton("Cancelar", null)
                .show()
        }
    }
}
