/*
 * Intercepts a settings switch change, puts the switch back to the activity's stored state and
 * asks for a biometric prompt, leaving SettingsSwitchAction to apply the requested value z.
 */
package app.callbacks

import android.widget.CompoundButton
import android.widget.Switch
import com.google.firebase.auth.FirebaseUser
import com.jalritra.plus.SettingsActivity

class SettingsToggleListener(
    val activity: SettingsActivity,
    val firstSwitch: Switch,
    val user: FirebaseUser,
    val secondSwitch: Switch,
    val mode: Int
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, z: Boolean) {
        when (mode) {
            0 -> {
                val currentActivity = activity
                // Setting isChecked from code fires this listener again; the loaded flag makes
                // that nested call return at once instead of reopening the prompt.
                if (currentActivity.loaded) return
                currentActivity.loaded = true
                firstSwitch.isChecked = currentActivity.mobileEnabled
                currentActivity.loaded = false
                currentActivity.showBiometricPrompt(SettingsSwitchAction(currentActivity, z, firstSwitch, user, secondSwitch, 0))
            }
            else -> {
                // Same flow as mode 0, but the switch is restored from tvEnabled and
                // SettingsSwitchAction gets mode 1.
                val currentActivity = activity
                if (currentActivity.loaded) return
                currentActivity.loaded = true
                firstSwitch.isChecked = currentActivity.tvEnabled
                currentActivity.loaded = false
                currentActivity.showBiometricPrompt(SettingsSwitchAction(currentActivity, z, firstSwitch, user, secondSwitch, 1))
            }
        }
    }
}
