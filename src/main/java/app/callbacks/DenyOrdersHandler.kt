package app.callbacks

import android.content.DialogInterface
import android.widget.EditText
import com.jalritra.plus.ManageOrdersActivity

/**
 * "Negar" button of the admin deny dialog: marks the content's orders "negado", with the typed
 * reason when one was given.
 */
class DenyOrdersHandler(
    @JvmField val reasonInput: EditText,
    @JvmField val activity: ManageOrdersActivity,
    @JvmField val mediaType: String,
    @JvmField val contentId: Int,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        val reason = reasonInput.text?.toString()?.trim().orEmpty()
        activity.fetchOrderForNotification(contentId, mediaType, "negado", reason.ifBlank { null })
    }
}
