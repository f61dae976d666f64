package app.callbacks

import android.widget.Toast
import com.jalritra.plus.ChannelAdminActivity

/** The channel categories were saved (kind 1, after a reorder or edit in the manage dialog). */
class SaveCallback(val activity: ChannelAdminActivity, val kind: Int) : () -> Unit {
    override fun invoke() {
        Toast.makeText(activity, "Categorias salvas", Toast.LENGTH_SHORT).show()
    }
}
