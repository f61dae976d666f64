/*
 * Acts on the referral code shown in a TextView: mode 0 copies it to the clipboard and any other
 * mode opens the system share sheet with it. In both modes a blank or empty code does nothing.
 */
package app.callbacks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.jalritra.plus.ReferralActivity

class ReferralClickListener(
    private val codeView: android.widget.TextView,
    private val activity: com.jalritra.plus.ReferralActivity,
    private val mode: Int
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View) {
        when (mode) {
            0 -> {
                // The text is trimmed first, so a code made only of spaces counts as empty.
                val code = codeView.text?.toString()?.trim().orEmpty()
                if (code.isNotEmpty()) {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // The clip is plain text labelled ReferralCode, and a toast confirms the copy.
                    clipboard.setPrimaryClip(ClipData.newPlainText("ReferralCode", code))
                    Toast.makeText(activity, "Código copiado", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val code = codeView.text?.toString()?.trim().orEmpty()
                if (code.isNotEmpty()) {
                    // An ACTION_SEND intent of type text/plain carries the code inside a share
                    // message.
                    val intent = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(
                            Intent.EXTRA_TEXT,
                            "Use meu código do MegaPlay: $code"
                        )
                    }
                    // Wrapping the intent in a chooser shows the app picker every time rather than
                    // using a default app.
                    activity.startActivity(Intent.createChooser(intent, "Compartilhar código"))
                }
            }
        }
    }
}
