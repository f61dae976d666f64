/*
 * Positive-button handler for the master code dialog that validates the form and, if every check
 * passes, sends a request. Each field is read and trimmed, the optional code is checked against an
 * uppercase alphanumeric pattern, credits and days must be positive integers, and an optional
 * dd/MM/yyyy expiry is rearranged. It then turns on the refresh indicator and runs a
 * MasterCodeRequest through AdminMasterCodesActivity.runRequest.
 */
package app.callbacks

import android.content.DialogInterface
import android.widget.CheckBox
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.AdminMasterCodesActivity

class MasterCodeSaveListener(
    val codeInput: EditText,
    val creditsInput: EditText,
    val daysInput: EditText,
    val bonusCheckbox: CheckBox,
    val note: EditText,
    val reason: EditText,
    val expiryInput: EditText,
    val activity: AdminMasterCodesActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val rawCode = codeInput.text?.toString()?.trim() ?: ""
        val creditsStr = creditsInput.text?.toString()?.trim() ?: ""
        val daysStr = daysInput.text?.toString()?.trim() ?: ""
        val grantBonus = bonusCheckbox.isChecked
        val noteStr = note.text?.toString()?.trim() ?: ""
        val reasonStr = reason.text?.toString()?.trim() ?: ""
        val expiryDdMmYyyy = expiryInput.text?.toString()?.trim() ?: ""

        // A blank code is allowed and becomes null below; a non-blank one must match in full, so
        // "ABC123" passes while "abc123" and "AB12" show the toast.
        if (!rawCode.isBlank() && !Regex("^[A-Z0-9]{6,}").matches(rawCode)) {
            android.widget.Toast.makeText(
                activity,
                "C\u00f3digo inv\u00e1lido. Use apenas letras mai\u00fasculas (A-Z), n\u00fameros e pelo menos 6 caracteres.",
                android.widget.Toast.LENGTH_LONG
            ).show()
            return
        }

        val careditInt = creditsStr.toIntOrNull()
        val daysInt = daysStr.toIntOrNull()
        // Empty text, "0", "-3" and non-numeric input all stop here with the toast.
        if (careditInt == null || careditInt <= 0 || daysInt == null || daysInt <= 0) {
            android.widget.Toast.makeText(
                activity,
                "Preencha cr\u00e9ditos e dias com valores v\u00e1lidos",
                android.widget.Toast.LENGTH_LONG
            ).show()
            return
        }

        // dd/MM/yyyy input becomes yyyy-MM-dd
        val expiryIso = if (expiryDdMmYyyy.isBlank()) {
            null
        } else {
            try {
                val parts = expiryDdMmYyyy.split("/")
                if (parts.size != 3) {
                    null
                } else {
                    // Example: "5/3/2025" becomes "2025-03-05"; the year is copied as typed, and
                    // any count of "/"-separated parts other than three gives null, the same as a
                    // blank field.
                    val dd = parts[0].padStart(2, '0')
                    val mm = parts[1].padStart(2, '0')
                    val yyyy = parts[2]
                    "$yyyy-$mm-$dd"
                }
            } catch (_: Exception) {
                null
            }
        }

        val code = if (rawCode.isBlank()) null else rawCode

        (activity.binding.swipeRefresh as SwipeRefreshLayout).isRefreshing = true
        // The refresh indicator is switched on before the request runs, so it is visible while the
        // request is in progress.
        AdminMasterCodesActivity.runRequest(
            MasterCodeRequest(
                activity,
                careditInt,
                daysInt,
                grantBonus,
                noteStr,
                reasonStr,
                expiryIso,
                code
            )
        )
    }
}
