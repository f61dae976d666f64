package app.feed

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputLayout

/** Edit-comment dialog: while typing, the field's error is cleared and Save is enabled only for non-blank text. */
class EditCommentWatcher(
    @JvmField val layout: TextInputLayout,
    @JvmField val dialog: AlertDialog
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        layout.error = null
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.isEnabled = !s.isNullOrBlank()
    }
}
