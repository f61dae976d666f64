/*
 * Runs one of three actions picked by mode. Modes 0 and 1 store a changed mobile or TV
 * adult-content switch on SettingsActivity and save both switch states. Mode 2 opens a channel
 * list through ChannelAccessTask, behind an interstitial unless that is skipped. The four untyped
 * fields hold different objects for each constructor, and invoke casts them back by mode. The
 * channel constructor always sets mode 2, while the settings constructor takes its mode from the
 * caller.
 */
package app.callbacks

import android.widget.Switch
import app.callbacks.MultiActionFunction as ChannelAccessTask
import com.google.firebase.auth.FirebaseUser
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.SettingsActivity
import app.ads2.LoadingDialog
import app.ads2.InterstitialAdManager
import java.util.ArrayList

// Applies a changed adult-content switch in the settings, or opens a channel list,
// showing an interstitial first when required
class SettingsSwitchAction : () -> Unit {
    val mode: Int
    val host: androidx.appcompat.app.AppCompatActivity
    val checked: Boolean
    val switchView: Any
    val buttonView: Any
    /**
     * Holds a FirebaseUser in modes 0 and 1, and in mode 2 a String that is passed to
     * ChannelAccessTask.
     */
    val currentUser: Any

    // Constructor for channel access callback
    constructor(
        activity: DetalhesCanaisActivity,
        filter: Boolean,
        listener: LoadingDialog,
        childView: ArrayList<*>,
        s4: String
    ) {
        mode = 2
        host = activity
        checked = filter
        switchView = listener
        buttonView = childView
        currentUser = s4
    }

    // Constructor for parental control callback
    constructor(
        activity: SettingsActivity,
        isChecked: Boolean,
        mobileSwitch: Switch,
        user: FirebaseUser,
        tvSwitch: Switch,
        v: Int
    ) {
        mode = v
        host = activity
        checked = isChecked
        switchView = mobileSwitch
        currentUser = user
        buttonView = tvSwitch
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                val settingsActivity = host as SettingsActivity
                val mobileSwitch = switchView as Switch
                val user = currentUser as FirebaseUser
                val tvSwitch = buttonView as Switch

                // loaded is raised only around the programmatic isChecked write and lowered right
                // after it, so code that reads it during that write can tell it apart from a user
                // change.
                settingsActivity.mobileEnabled = checked
                settingsActivity.loaded = true
                mobileSwitch.isChecked = checked
                settingsActivity.loaded = false

                // Both switch states are saved together: the new mobile value and the TV switch's
                // current state.
                settingsActivity.updateAdultSettings(user.uid, checked, tvSwitch.isChecked)
            }
            1 -> {
                val settingsActivity = host as SettingsActivity
                val tvSwitch = switchView as Switch
                val user = currentUser as FirebaseUser
                val mobileSwitch = buttonView as Switch

                settingsActivity.tvEnabled = checked
                settingsActivity.loaded = true
                tvSwitch.isChecked = checked
                settingsActivity.loaded = false

                // Mirrors mode 0 with the roles swapped: the TV value is new, and the mobile
                // switch's current state is saved with it.
                settingsActivity.updateAdultSettings(user.uid, mobileSwitch.isChecked, checked)
            }
            else -> {
                val channelActivity = host as DetalhesCanaisActivity
                val progressDialog = switchView as LoadingDialog
                val episode = buttonView as ArrayList<String>

                val action = ChannelAccessTask(progressDialog, channelActivity, episode, currentUser as String)
                val shouldSkip = channelActivity.adFree

                // With adFree false and checked false the interstitial runs first; if either is
                // true, the channel list opens at once.
                if (!shouldSkip && !checked) {
                    InterstitialAdManager.Companion.getInstance(channelActivity).gatePlay(channelActivity, false, DispatchingInvoker(action, 2))
                } else {
                    action.invoke()
                }
            }
        }
        return Unit
    }
}
