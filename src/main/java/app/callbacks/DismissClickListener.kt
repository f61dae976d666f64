package app.callbacks

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.jalritra.plus.FeedActivity

/**
 * Kind 0: cancel button of the feed's new-post dialog; closes the dialog without posting.
 */
class DismissClickListener(
    @JvmField val activity: FeedActivity,
    @JvmField val dialog: AlertDialog,
    @JvmField val kind: Int,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            else -> dialog.dismiss()
        }
    }
}
