package app.callbacks

import android.view.View
import android.widget.RadioGroup
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.UpdateAdminActivity

/**
 * Radio-group listener of the admin forms. Kind 0: the content source mode of
 * AdminContentsConfigActivity shows its section. Other kinds: the update source of
 * UpdateAdminActivity shows the manifest URL field only for in-app updates.
 */
class AdminRadioListener(private val activity: Any, private val kind: Int) : RadioGroup.OnCheckedChangeListener {
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        when (kind) {
            0 -> {
                val configActivity = activity as AdminContentsConfigActivity
                configActivity.setMode(if (checkedId == R.id.rbModeXtream) SourceMode.XTREAM else SourceMode.JSON)
            }
            else -> {
                val updateActivity = activity as UpdateAdminActivity
                updateActivity.tilUpdateManifestUrl.visibility =
                    if (checkedId == R.id.rbUpdateSourceInApp) View.VISIBLE else View.GONE
            }
        }
    }
}
