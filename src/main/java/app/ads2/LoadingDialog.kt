/*
 * Wraps a dialog that cannot be cancelled, has a transparent background and shows a message from
 * the dialog_loading layout. show sets the message text and displays the dialog. dismiss2 closes
 * it only while it is showing and, when its context is an Activity, only while that activity is
 * neither finishing nor destroyed, logging each outcome. dismiss, hide and dismissLoading all
 * forward to dismiss2.
 */
package app.ads2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jalritra.app.R

class LoadingDialog(context: Context) {

    private val dialog: Dialog = Dialog(context)
    /**
     * Null when the layout has no textMessageLoading view, in which case show displays the dialog
     * without setting any text.
     */
    val messageView: TextView?

    init {
        val view: View = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)

        dialog.setContentView(view)


        messageView = view.findViewById<TextView>(R.id.textMessageLoading)

        // Back presses and touches outside cannot close it, so callers must call one of the
        // dismiss methods.
        dialog.setCancelable(false)

        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        }
    }

    fun show(message: String?) {
        // Any error while setting the text is swallowed, so the dialog is still shown.
        try {
            if (messageView != null) {
                messageView.text = message
            }
        } catch (e: Throwable) {
        }
        dialog.show()
    }

    fun dismiss2() {
        try {
            Log.d("LoadingDialog", "dismiss() chamado. isShowing=${dialog.isShowing}")
            if (dialog.isShowing) {
                val context = dialog.context
                Log.d("LoadingDialog", "Contexto do dialog: $context")
                if (context is Activity) {
                    Log.d(
                        "LoadingDialog",
                        "Activity finishing=${context.isFinishing} destroyed=${context.isDestroyed}"
                    )
                    // When the activity is finishing or destroyed, the dismiss is skipped and the
                    // dialog is left as it is.
                    if (!context.isFinishing && !context.isDestroyed) {
                        dialog.dismiss()
                        Log.d("LoadingDialog", "Dialog foi fechado com sucesso.")
                    } else {
                        Log.d(
                            "LoadingDialog",
                            "Dialog não foi fechado: activity está terminando ou destruída."
                        )
                    }
                } else {
                    dialog.dismiss()
                    Log.d("LoadingDialog", "Dialog fechado (context não é Activity)")
                }
            } else {
                Log.d("LoadingDialog", "Dialog não estava visível.")
            }
        } catch (e: Exception) {
            // Errors are logged and not rethrown, so a failed close does not reach the caller.
            Log.e("LoadingDialog", "Erro ao tentar fechar dialog: ${e.localizedMessage}")
            e.printStackTrace()
        }
    }

    // The names other callers use for the same close.
    fun dismiss() = dismiss2()

    fun hide() = dismiss2()

    fun dismissLoading() = dismiss2()
}
