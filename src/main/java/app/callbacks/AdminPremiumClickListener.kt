package app.callbacks

import android.view.View
import com.jalritra.plus.AdminPremiumConfigActivity

/** Buttons of the premium config form: 0 reload, 1 save, 2 pick the offer's end date, other: its time. */
class AdminPremiumClickListener(private val activity: AdminPremiumConfigActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.loadConfig()
            1 -> activity.saveConfig()
            2 -> activity.pickDate()
            else -> activity.pickTime()
        }
    }
}
