package app.callbacks

import android.content.SharedPreferences
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog

/**
 * Kind 0: cancel button of the in-app update dialog. With the box ticked the offered version is
 * stored as ignored (same key the prompt's ignore button writes), then the dialog closes.
 */
class UpdateButtonListener(
    @JvmField val checkBox: CheckBox,
    @JvmField val prefs: SharedPreferences,
    @JvmField val versionCode: Int,
    @JvmField val dialog: AlertDialog,
    @JvmField val kind: Int,
) : android.view.View.OnClickListener {

    override fun onClick(v: android.view.View?) {
        when (kind) {
            else -> {
                if (checkBox.isChecked) {
                    prefs.edit().putInt("ignored_version_code", versionCode).apply()
                }
                dialog.dismiss()
            }
        }
    }
}
