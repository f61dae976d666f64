/*
 * When its switch turns on, unchecks the other premium switch: mode 0 clears switchOnlyNonPremium
 * and other modes clear switchOnlyPremium. Turning a switch off does nothing, so the uncheck it
 * causes stops there.
 */
package app.callbacks

import android.widget.CompoundButton
import com.jalritra.plus.NotificationsActivity

class NotificationSwitchListener(
    private val activity: NotificationsActivity,
    private val mode: Int,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean,
    ) {
        when (mode) {
            0 -> {
                if (isChecked) activity.switchOnlyNonPremium.isChecked = false
            }
            else -> {
                if (isChecked) activity.binding.switchOnlyPremium.isChecked = false
            }
        }
    }
}
