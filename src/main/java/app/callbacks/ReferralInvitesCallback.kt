/*
 * Callback that receives referral data (code, invite list, active flag, progress and a message)
 * and passes it to a UI task through runOnUiThread. That call runs the task at once on the main
 * thread, or posts it there otherwise. kind 0 builds a ReferralUiUpdater, which gets no message.
 * Any other kind builds a ReferralStatusRunnable, which also gets the message.
 */
package app.callbacks

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.jalritra.plus.ReferralActivity
import app.callbacks.ReferralUiUpdater as ReferralUiTask
import app.callbacks.ReferralStatusRunnable as ReferralStatusTask

/** Posts the loaded referral data to the UI thread; kind=0 and the other kinds use different UI tasks. */
class ReferralInvitesCallback(
    private val activity: ReferralActivity,
    private val status: TextView,
    private val codeInput: EditText,
    private val statusCode: Button,
    private val success: TextView,
    private val error: MaterialCardView,
    private val kind: Int,
) : (String?, List<*>, Boolean, InviteeProgress?, String?) -> Unit {
    override operator fun invoke(
        code: String?,
        invites: List<*>,
        active: Boolean,
        progress: InviteeProgress?,
        message: String?,
    ) {
        when (kind) {
            0 -> {
                val status = status
                val act = activity
                // ReferralUiTask and ReferralStatusTask are import aliases for these two classes.
                act.runOnUiThread(ReferralUiTask(code, status, act, invites, active, codeInput, statusCode, success, progress, error))
            }
            else -> {
                val input = codeInput
                val status = status
                val act = activity
                act.runOnUiThread(ReferralStatusTask(act, code, invites, active, progress, message, status, input, statusCode, success, error))
            }
        }
    }
}
